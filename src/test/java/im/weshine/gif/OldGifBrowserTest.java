package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.weshine.gif.Utilities.FlowLayout;

/** The older GIF browser, started by explicit intents, against the stand-in's GIF data. */
@RunWith(RobolectricTestRunner.class)
public class OldGifBrowserTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Before
    public void denyImageDownloads() {
        // The animated views decode GIFs with the library's native code, which only a device has:
        // images are not fetched here, so the screens show their placeholders.
        ImageLoader.getInstance().denyNetworkDownloads(true);
    }

    @Test
    public void aTagsGifsLoadAndPageOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagHomepageActivity.class)
                .putExtra("id", "1").putExtra("name", "猫");
        TagHomepageActivity activity = Robolectric.buildActivity(TagHomepageActivity.class, intent).setup().get();
        assertEquals("猫", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        ListGifOfTagFragment fragment = (ListGifOfTagFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gif_list);
        // The first page of the tag's list holds 30 GIFs; the wait gives up after 5000 ms.
        assertTrue(AppRun.await(() -> fragment.itemList.size() == 30, 5000));

        ListView list = activity.findViewById(R.id.list);
        // Selecting the last row takes the list to its end, which is what asks for the next page.
        list.setSelection(list.getCount() - 1);
        // The selection only reaches the shown rows after a layout pass; without it no next page
        // is asked for.
        AppRun.layout(activity);
        // 30 becomes 35: the second page adds the five remaining GIFs.
        assertTrue(AppRun.await(() -> fragment.itemList.size() == 35, 5000));
    }

    @Test
    public void aGifsDetailShowsItWithItsTagsAndRelatedGifs() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifDetailActivity.class).putExtra("id", "g2");
        GifDetailActivity activity = Robolectric.buildActivity(GifDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // the header, ten related GIFs and the footer
        assertTrue(AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12, 5000));
        FlowLayout tags = activity.findViewById(R.id.tag_btns_container);
        assertEquals(2, tags.getChildCount());
        assertEquals("猫", ((TextView) tags.getChildAt(0)).getText().toString());

        // the footer row opens nothing; a related GIF opens its own detail
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        assertEquals("g1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void screensLeftBeforeTheirAnswersArriveLetThemGo() throws Exception {
        // the stand-in answers only once the screen is gone: a detail, then a tag page whose list fails
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GifDetailActivity.class).putExtra("id", "g2");
        // Holding the server's lock keeps its answers waiting until the screen has been destroyed.
        synchronized (api.server()) {
            Robolectric.buildActivity(GifDetailActivity.class, detail).setup().pause().stop().destroy();
        }
        // The condition is never true, so this is a plain 1.5 s wait for the late answers to reach
        // a screen that is gone.
        AppRun.await(() -> false, 1500);
        // With "gifs" removed, the tag page's list request fails rather than answering.
        api.server().state().remove("gifs");
        Intent tag = new Intent(RuntimeEnvironment.getApplication(), TagHomepageActivity.class)
                .putExtra("id", "1").putExtra("name", "猫");
        synchronized (api.server()) {
            Robolectric.buildActivity(TagHomepageActivity.class, tag).setup().pause().stop().destroy();
        }
        AppRun.await(() -> false, 1500);
        // No toast means neither the late answer nor the failure reached a destroyed screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
