/*
 * Tests the main screen's pages against the ApiServer rule, plus the view models' rules directly.
 * The feed test logs in as u1001, waits for at least ten posts, and scrolls to the end of that
 * first page. That makes the feed load a next page with different posts, and the me bar shows the
 * server's user. Logged out, the bar reads 未登录 and the follows tab stays empty. The activities
 * page is checked per tab, and opening a row starts RankActivity. Two view-model tests feed values
 * in by hand, with no activity.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.weshine.gif.bean.ActivityInfo;
import im.weshine.gif.bean.Resource;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.MainActivity;
import im.weshine.gif.ui.viewmodel.ActivitiesViewModel;
import im.weshine.gif.ui.viewmodel.VideoViewModel;

/** The main screen's pages over the API stand-in, and the rules of their view models. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds MainActivity directly, skipping the splash, and runs its full setup lifecycle.
     */
    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    @Test
    public void feedShowsTheServersPostsAndPagesOnAndMePartShowsTheUser() throws Exception {
        // The user is stored before the activity starts, so the feed and the me bar load as u1001.
        UserPreference.login("u1001", "token-u1001");
        MainActivity main = startMain();
        RecyclerView posts = main.findViewById(R.id.list_posts);
        // The first page is in once the adapter holds ten rows or more.
        assertTrue(AppRun.await(() -> posts.getAdapter().getItemCount() >= 10, 5000));
        // Without a layout pass the RecyclerView has no view holders, so
        // findViewHolderForAdapterPosition would return null.
        AppRun.layout(main);
        List<String> firstPost = new ArrayList<>();
        AppRun.visibleTexts(posts.findViewHolderForAdapterPosition(0).itemView, firstPost);
        // Position 9 is the last of the first ten rows. Scrolling there and laying out brings the
        // list to its end, which is what asks for the next page.
        posts.scrollToPosition(9);
        AppRun.layout(main);
        // the surprise feed asks its next page from its own offset, past the first page
        assertTrue(AppRun.await(() -> posts.getAdapter().getItemCount() > 10, 5000));
        posts.scrollToPosition(10);
        AppRun.layout(main);
        List<String> eleventhPost = new ArrayList<>();
        AppRun.visibleTexts(posts.findViewHolderForAdapterPosition(10).itemView, eleventhPost);
        // Row 0 and row 10 differ, so the second page brought new posts rather than repeating the
        // first.
        assertNotEquals(firstPost, eleventhPost);

        TextView name = main.findViewById(R.id.text_user_name);
        // The name 小萌 and the visible unread dot come from the server's data for u1001.
        assertTrue(AppRun.await(() -> "小萌".equals(name.getText().toString())
                && main.findViewById(R.id.unread_dot).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void loggedOutTheMeBarSaysSoAndFollowsShowsNoSurprisePosts() throws Exception {
        MainActivity main = startMain();
        RecyclerView posts = main.findViewById(R.id.list_posts);
        assertTrue(AppRun.await(() -> posts.getAdapter().getItemCount() >= 10, 5000));
        assertEquals("未登录", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
        // Logged out, the follows tab must end with zero rows, not the surprise feed's posts.
        main.findViewById(R.id.tab_follows).performClick();
        assertTrue(AppRun.await(() -> posts.getAdapter().getItemCount() == 0, 5000));
    }

    @Test
    public void activitiesAfterASwipeAreSortedByTheirTimesAndAnActivityOpensItsRank() throws Exception {
        MainActivity main = startMain();
        RecyclerView posts = main.findViewById(R.id.list_posts);
        assertTrue(AppRun.await(() -> posts.getAdapter().getItemCount() >= 10, 5000));
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        RecyclerView list = main.findViewById(R.id.list_activities);
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == 1, 5000));
        AppRun.layout(main);
        // Each row is a TextView whose text starts with the activity's name; the order of these
        // switches checks each tab's first entry.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("萌宠大赛"));
        main.findViewById(R.id.tab_wait).performClick();
        AppRun.layout(main);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("新年动图"));
        main.findViewById(R.id.tab_underway).performClick();
        AppRun.layout(main);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("萌宠大赛"));
        // the first page's feed stays on its own tab
        assertFalse(AppRun.await(() -> posts.getAdapter().getItemCount() == 0, 1500));
        list.getChildAt(0).performClick();
        assertEquals("im.weshine.gif.ui.activity.RankActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterMovesEndedAndStartedActivities() {
        // The view model is used without an activity; setValue works because Robolectric runs the
        // test on the main thread.
        ActivitiesViewModel model = new ActivitiesViewModel();
        // Times are in seconds, like start_datetime and end_datetime.
        long now = System.currentTimeMillis() / 1000;
        // Worked case: "ended" sits in underway but ended 10 s ago, so it moves to end. "started"
        // sits in wait but began 10 s ago, so it moves to underway. "later" starts in 50 s and
        // stays, leaving wait with 1 entry.
        model.getUnderwayResult().setValue(Resource.Companion.success(list(info("ended", now - 100, now - 10))));
        model.getWaitResult().setValue(Resource.Companion.success(list(info("started", now - 10, now + 100), info("later", now + 50, now + 100))));
        model.getEndResult().setValue(Resource.Companion.success(new ArrayList<>()));
        model.filterActivities();
        assertEquals("started", model.getUnderwayResult().getValue().getData().get(0).id);
        assertEquals("ended", model.getEndResult().getValue().getData().get(0).id);
        assertEquals(1, model.getWaitResult().getValue().getData().size());
    }

    @Test
    public void aUserChangeReloadsTheFollowsAndTabsKeepTheirPosts() throws Exception {
        UserPreference.login("u1001", "token-u1001");
        VideoViewModel model = new VideoViewModel();
        // Tab 0 is the follows feed, as the await on getFollowsPosts shows.
        model.selectTab(0, 0, false);
        assertTrue(AppRun.await(() -> model.getFollowsPosts() != null, 5000));
        // u1001 follows six posts on the server.
        assertEquals(6, model.getFollowsPosts().length);

        model.selectTab(1, 0, false);
        assertTrue(AppRun.await(() -> model.getSurprisePosts() != null, 5000));
        model.selectTab(0, 0, false);
        // No await here: switching back to tab 0 shows the follows posts at once, so each tab
        // keeps its own list.
        assertEquals(6, model.getPostsLiveData().getValue().getData().length);

        // After the stored user changes, onUserChanged reloads follows; u1002 follows nothing, so
        // the list becomes empty rather than null.
        UserPreference.login("u1002", "token-u1002");
        model.onUserChanged();
        assertTrue(AppRun.await(() -> model.getFollowsPosts() != null && model.getFollowsPosts().length == 0, 5000));
    }

    /**
     * Resource.success takes the ArrayList built here from the varargs.
     */
    private static ArrayList<ActivityInfo> list(ActivityInfo... infos) {
        ArrayList<ActivityInfo> list = new ArrayList<>();
        java.util.Collections.addAll(list, infos);
        return list;
    }

    /**
     * The fields are set directly; start and end are seconds since the epoch.
     */
    private static ActivityInfo info(String id, long start, long end) {
        ActivityInfo info = new ActivityInfo();
        info.id = id;
        info.start_datetime = start;
        info.end_datetime = end;
        return info;
    }
}
