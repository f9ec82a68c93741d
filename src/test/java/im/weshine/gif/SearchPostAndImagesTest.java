/*
 * Exercises the search screen, the post composer and the full-screen image browser against the
 * ApiStandIn server. Robolectric's native graphics mode is used so that PNGs are really encoded
 * and decoded. The search tests type into the edit box and read the suggestion, hot and history
 * lists; the history test relies on a second SearchActivity loading the query the first one saved.
 * The post test hands the composer two freshly written PNG files as a gallery result and reads the
 * created post back from the server state. The browser test finds the decoded bitmap inside the
 * drawee's drawable layers with bitmapIn, then drives the share dialog.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import im.weshine.gif.bean.CustomGalleryBean;
import im.weshine.gif.bean.JSBigImage;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.PostActivity;
import im.weshine.gif.ui.activity.SearchActivity;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.ui.activity.image.MediaBrowseActivity;

/** Search, the post composer and the image browser against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPostAndImagesTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void suggestionsForATypedWordComeFromTheServer() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("猫");
        RecyclerView tips = search.findViewById(R.id.recycle_view_tips);
        // Waits for the tips list to become visible with two suggestions. The hot list is then
        // checked once without waiting, so it must already hold nine items.
        assertTrue(AppRun.await(() -> tips.getVisibility() == View.VISIBLE && tips.getAdapter().getItemCount() == 2, 5000));
        RecyclerView hot = search.findViewById(R.id.recycle_view_hot);
        assertEquals(9, hot.getAdapter().getItemCount());

        // a word with no suggestions is offered as it is, and its detail page gets it encoded
        ((EditText) search.findViewById(R.id.edit_search)).setText("50%");
        // The single row is the typed word itself, offered because the server has no suggestion
        // for it.
        assertTrue(AppRun.await(() -> tips.getAdapter().getItemCount() == 1, 5000));
        AppRun.layout(search);
        ((ViewGroup) tips.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").endsWith("/h5/tip?word=50%25"));
    }

    @Test
    public void historyIsKeptAndCleared() throws Exception {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText edit = first.findViewById(R.id.edit_search);
        edit.setText("早安");
        // Sends the search action the keyboard's search key would send; the screen finishes and
        // opens WebViewActivity.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(first.isFinishing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A new SearchActivity shows the saved history, so the query from the first instance must
        // appear as its one entry.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        RecyclerView history = second.findViewById(R.id.recycle_view_history);
        assertEquals(1, history.getAdapter().getItemCount());
        TextView control = second.findViewById(R.id.btn_history_control);
        assertEquals("清空搜索记录", control.getText().toString());
        // Clearing empties the history list and hides the control itself.
        control.performClick();
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(View.GONE, control.getVisibility());
    }

    @Test
    public void aPostWithTwoImagesReachesTheServer() throws Exception {
        // Logs in as u1001 for the submit, and grants storage reading so that the gallery cell can
        // open the picker.
        UserPreference.login("u1001", "token-u1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PostActivity post = Robolectric.buildActivity(PostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)).setup().get();
        AppRun.layout(post);
        RecyclerView gallery = post.findViewById(R.id.post_gallery_list);
        // Clicking the first gallery cell starts the picker for a result; its intent is kept so
        // that receiveResult can answer it.
        gallery.getChildAt(0).performClick();
        ShadowActivity shadowPost = shadowOf(post);
        Intent pick = shadowPost.getNextStartedActivityForResult().intent;
        ArrayList<CustomGalleryBean> chosen = new ArrayList<>();
        // Writes two 4×4 PNGs to the cache dir. Each CustomGalleryBean gets only an id and the
        // file path.
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CustomGalleryBean image = new CustomGalleryBean();
            image.id = "img" + i;
            image.sdcardPath = file.getPath();
            chosen.add(image);
        }
        // Delivers the chosen list under the all extra as the picker's RESULT_OK answer to the
        // kept request.
        shadowPost.receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("all", chosen));
        ((EditText) post.findViewById(R.id.edit_content)).setText("两张图");
        post.findViewById(R.id.btn_submit).performClick();

        // The composer finishing is the sign of success here, with 8 s allowed for the whole
        // submit.
        assertTrue(AppRun.await(post::isFinishing, 8000));
        JsonArray posts = api.server().state().getAsJsonArray("posts");
        // The new post is the last array element, and imgs is a comma-separated string, so two
        // images split into two parts.
        JsonObject created = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("两张图", created.get("content").getAsString());
        assertEquals(2, created.get("imgs").getAsString().split(",").length);
        // The result intent carries the server's reply under server_result, which must contain the
        // posted text.
        assertTrue(shadowPost.getResultIntent().getStringExtra("server_result").contains("两张图"));
    }

    /** The bitmap a drawee shows, found through its drawable layers. */
    private static Bitmap bitmapIn(Drawable drawable) {
        // Searches depth-first. A BitmapDrawable ends the search, an ArrayDrawable's layers are
        // tried in order with the first bitmap found winning, and a ForwardingDrawable is followed
        // to its current drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof ArrayDrawable) {
            for (int i = 0; i < ((ArrayDrawable) drawable).getNumberOfLayers(); i++) {
                Bitmap bitmap = bitmapIn(((ArrayDrawable) drawable).getDrawable(i));
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // The getCurrent() != drawable check stops the recursion on a drawable whose current
        // drawable is itself.
        if (drawable instanceof ForwardingDrawable && drawable.getCurrent() != drawable) {
            return bitmapIn(drawable.getCurrent());
        }
        // Null means no layer holds a bitmap yet, for example while the image is still loading,
        // and the caller's await keeps polling.
        return null;
    }

    @Test
    public void theImageBrowserShowsTheServedImagesPagesAndShares() throws Exception {
        JSBigImage images = new JSBigImage();
        images.reportId = "v1";
        // Index 1 opens on the second of the three images, so the counter reads 2/3;
        // setCurrentItem(2) then makes it 3/3.
        images.index = 1;
        images.list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            JSBigImage.Image image = images.new Image();
            image.url = System.getProperty("gif.api.base") + "/files/thumb/v" + i + ".png";
            images.list.add(image);
        }
        MediaBrowseActivity browse = Robolectric.buildActivity(MediaBrowseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaBrowseActivity.class).putExtra("images", images)).setup().get();
        AppRun.layout(browse);
        ViewPager pager = browse.findViewById(R.id.pager);
        // the server's 72×128 image, fetched and decoded into the page's view
        assertTrue(AppRun.await(() -> {
            Bitmap shown = bitmapIn(((SimpleDraweeView) pager.getChildAt(0)).getTopLevelDrawable());
            return shown != null && shown.getWidth() == 72 && shown.getHeight() == 128;
        }, 5000));
        TextView position = browse.findViewById(R.id.text_position);
        assertEquals("2/3", position.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", position.getText().toString());

        // The more button opens a dialog with report and share entries, and exactly one view
        // carries the report label.
        browse.findViewById(R.id.btn_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> report = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(report, "举报", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, report.size());
        ArrayList<View> wechat = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(wechat, "微信好友", View.FIND_VIEWS_WITH_TEXT);
        // The share entry sends ACTION_SEND aimed at the package the assertion names, and choosing
        // it closes the dialog.
        wechat.get(0).performClick();
        Intent sent = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertFalse(dialog.isShowing());
    }
}
