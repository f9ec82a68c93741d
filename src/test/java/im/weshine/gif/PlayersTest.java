/*
 * Drives four player screens through Robolectric against the server state held by the ApiStandIn
 * rule. Each test launches a screen from a bare host activity, builds the started intent into a
 * real activity, and waits for its list to fill from the server. The template-feed test edits the
 * server's posts and users arrays in place so that a like and a follow are refused. It then
 * restores the arrays and checks that the retries succeed and that the server state records them.
 * setUp resets AppConstants.mobileDataAllowed so that playback on mobile data starts out still
 * needing consent.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import im.weshine.gif.bean.JSVideo;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.player.FollowPlayerActivity;
import im.weshine.gif.ui.activity.player.Player2Activity;
import im.weshine.gif.ui.activity.player.TplPlayerActivity;
import im.weshine.gif.ui.activity.player.UserPlayerActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;
import im.weshine.gif.utils.AppConstants;

/** The players over the API stand-in's posts. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * The screens load from this rule's server state, and the tests read and edit that same state
     * to force refusals and check results.
     */
    @Rule
    public final ApiStandIn api = new ApiStandIn();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // A plain activity whose Robolectric shadow records the intents that launch helpers start
        // from it, so started() can pick them up.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // as at a fresh start: playing on mobile data is not allowed yet
        AppConstants.mobileDataAllowed = false;
    }

    /**
     * Takes the intent most recently queued on host and builds an activity of the given type from
     * it, carried through setup. The launch helper must run just before this call, because
     * getNextStartedActivity consumes the queued intent and returns null when none is waiting.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches the server's posts array by id and returns the live JsonObject, so count changes
     * the server makes are visible to the test. An unknown id fails the test with that id as the
     * message.
     */
    private JsonObject post(String id) {
        for (com.google.gson.JsonElement post : api.server().state().getAsJsonArray("posts")) {
            if (post.getAsJsonObject().get("id").getAsString().equals(id)) {
                return post.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void templateFeedShowsItsPostsAndLikeFollowAndShootTheSameWork() throws Exception {
        UserPreference.login("u1002", "token-u1002");
        TplPlayerActivity.Companion.launch(host, "t1", 1);
        TplPlayerActivity player = started(TplPlayerActivity.class);
        RecyclerView list = player.findViewById(R.id.recycle_view);
        // the template's eight posts, newest first, then the "no more" row
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == 9, 5000));
        // Lays out the activity so the RecyclerView has child views and getChildAt(0) returns the
        // first row.
        AppRun.layout(player);
        View first = list.getChildAt(0);
        JsonArray posts = api.server().state().getAsJsonArray("posts");
        JsonObject shown = post("v11");
        // Reads the like count before any tap; the later checks expect exactly likes + 1, so the
        // refused tap must not have counted.
        int likes = shown.get("count_like").getAsInt();

        // a like the server refuses, the post being gone, changes nothing: once it is back, a tap likes it
        TextView likeCount = first.findViewById(R.id.text_follow_num);
        posts.remove(shown);
        likeCount.performClick();
        assertTrue(AppRun.await(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        posts.add(shown);
        likeCount.performClick();
        // the player takes the next tap once it has shown the server's new count
        assertTrue(AppRun.await(() -> String.valueOf(likes + 1).equals(likeCount.getText().toString()), 5000));
        assertEquals(likes + 1, shown.get("count_like").getAsInt());

        // a follow the server refuses, the author being gone, leaves the button for the next one
        JsonArray users = api.server().state().getAsJsonArray("users");
        // Keeps the removed first user in author so that the same element can be put back at 104
        // for the retry.
        JsonElement author = users.remove(0);
        View follow = first.findViewById(R.id.btn_follow_me);
        follow.performClick();
        assertTrue(AppRun.await(() -> "无法关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The result is ignored; the call only lets up to a second pass. The next lines then show
        // that no later toast replaced the refusal and that the follow button stayed visible.
        AppRun.await(() -> false, 1000);
        assertEquals("无法关注", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, follow.getVisibility());
        users.add(author);
        follow.performClick();
        // follows is keyed by follower id; u1002's array appears only once a follow succeeds, and
        // its first element is the followed user.
        assertTrue(AppRun.await(() -> api.server().state().getAsJsonObject("follows").getAsJsonArray("u1002") != null, 5000));
        assertEquals("u1001", api.server().state().getAsJsonObject("follows").getAsJsonArray("u1002").get(0).getAsString());

        first.findViewById(R.id.btn_shoot).performClick();
        // The shoot button starts the recorder for a result, so its intent is read from the
        // for-result queue rather than from getNextStartedActivity.
        Intent recorder = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
    }

    @Test
    public void postPlayerLoadsAroundAPostAndPagesOn() throws Exception {
        UserPlayerActivity.Companion.start(host, "v12", null, 1);
        // Keeps the ActivityController rather than only the activity, so the test can pause and
        // resume the player below.
        ActivityController<UserPlayerActivity> controller = Robolectric.buildActivity(UserPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        UserPlayerActivity player = controller.get();
        RecyclerView list = player.findViewById(R.id.recycle_view);
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == 8, 5000));
        AppRun.layout(player);
        // on mobile data (Robolectric's network) each start asks first, and one question is shown at a time
        controller.pause().resume().pause().resume();
        assertTrue(AppRun.await(() -> player.getSupportFragmentManager().findFragmentByTag("tips_dialog") != null, 2000));
        // Scrolling to position 6 of the 8 loaded items brings the list's end into view; the count
        // growing from 8 to 13 means five more posts were appended.
        list.scrollToPosition(6);
        AppRun.layout(player);
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == 13, 5000));
    }

    @Test
    public void topicPlayerShowsTheTopicsPostsAndWebVideoPlays() throws Exception {
        FollowPlayerActivity.start(host, "topic-cat", 1);
        FollowPlayerActivity follow = started(FollowPlayerActivity.class);
        RecyclerView videos = follow.findViewById(R.id.video_list);
        // the posts of template t1's topic
        assertTrue(AppRun.await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 8, 5000));

        JSVideo video = new JSVideo();
        // The video address is built on the gif.api.base system property, the same base the tests
        // use for server files.
        video.url = System.getProperty("gif.api.base") + "/files/video/v1.mp4";
        video.title = "动图";
        Player2Activity.start(host, video);
        Player2Activity player = started(Player2Activity.class);
        // on mobile data the player asks first; once allowed, the view is given the video's address
        assertTrue(AppRun.await(() -> player.getSupportFragmentManager().findFragmentByTag("tips_dialog") != null, 2000));
        DialogFragment ask = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("tips_dialog");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> video.url.equals(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString()), 2000));
    }
}
