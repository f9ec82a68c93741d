/*
 * Tests the JavaScript bridge that a WebView page talks to, and the rank screen, under
 * Robolectric. Before each test a WebViewActivity opens the server's post page, and the object it
 * registered as "GifApp" is fetched through the WebView shadow. call invokes that object's methods
 * by reflection with a JSON string, as the page's script would. Each test then checks the intents
 * the activity started, the dialogs shown, the stored login or the server's state. Tests that move
 * to another page or tab reassign page and bridge, so later calls reach the new WebView's bridge.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import im.weshine.gif.bean.Image;
import im.weshine.gif.bean.Post;
import im.weshine.gif.network.ApiManager;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.MainActivity;
import im.weshine.gif.ui.activity.RankActivity;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.ui.activity.image.BigImageActivity;
import im.weshine.gif.ui.activity.player.TplPlayerActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;
import im.weshine.gif.ui.custom.slidingtab.PagerSlidingTabStrip;
import im.weshine.gif.ui.dialog.ShareDialog;
import im.weshine.gif.ui.fragment.WebFragment;

/**
 * The web page bridge, called as the page calls it (Robolectric's WebView runs no JavaScript),
 * and the rank screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();
    /**
     * The current page and its bridge, reassigned when a test opens another WebView.
     */
    private WebViewActivity page;
    private Object bridge;

    @Before
    public void openPage() throws Exception {
        // The server's base URL comes from the gif.api.base system property; /h5/post/v1 is the
        // post page whose bridge is taken.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", System.getProperty("gif.api.base") + "/h5/post/v1");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The object that the activity added with addJavascriptInterface under the name GifApp.
        bridge = shadowOf(web).getJavascriptInterface("GifApp");
    }

    private Object call(String method, String json) throws Exception {
        // A null json selects the no-argument overload, otherwise the one taking a single String;
        // getMethod finds public methods only.
        java.lang.reflect.Method bridged = json == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        // Lets the invoke go through even when the bridge's own class is not public, as an
        // anonymous or inner class would be.
        bridged.setAccessible(true);
        Object result = json == null ? bridged.invoke(bridge) : bridged.invoke(bridge, json);
        // The condition is never true, so this waits out the full 200 ms, giving work that the
        // bridge call posted time to run before the caller checks it; the wait's result is
        // ignored.
        AppRun.await(() -> false, 200);
        return result;
    }

    @Test
    public void pageMessagesStartTheirScreensAndStoreTheLogin() throws Exception {
        // One image at index 0 opens the big image screen.
        call("bigImage", "{\"index\":0,\"list\":[{\"url\":\"http://127.0.0.1:18080/files/thumb/v1.png\"}]}");
        assertEquals(BigImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // With no calling activity, createFollow starts the recorder with a plain start and passes
        // tplId on as templateId.
        call("createFollow", "{\"tplId\":\"t1\",\"postId\":\"v1\",\"callback\":\"onShot\"}");
        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("t1", recorder.getStringExtra("templateId"));

        // The page's login message stores the uid and token, and getLogin, the no-argument call,
        // returns a string that carries the uid.
        call("login", "{\"islogin\":true,\"uid\":\"u1001\",\"token\":\"token-u1001\"}");
        assertTrue(UserPreference.isLoggedIn());
        assertTrue(((String) call("getLogin", null)).contains("u1001"));

        // The title sent by the page becomes the text of the action button.
        call("navigationItems", "{\"title\":\"规则\",\"callback\":\"onRule\"}");
        assertEquals("规则", ((TextView) page.findViewById(R.id.btn_action)).getText().toString());
    }

    @Test
    public void aShareFromThePageIsCounted() throws Exception {
        // The share message offers QQ and WeChatSession; the dialog it opens is searched for a
        // view whose text is QQ, and the first match is clicked.
        call("share", "{\"type\":\"web\",\"list\":[\"QQ\",\"WeChatSession\"],\"data\":{\"title\":\"动图\",\"url\":\"http://127.0.0.1:18080/h5/post/v3\",\"reportId\":\"v3\"}}");
        ArrayList<View> qq = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(qq, "QQ", View.FIND_VIEWS_WITH_TEXT);
        qq.get(0).performClick();
        // The share is reported to the server, where the third post's count_share is expected to
        // reach 1.
        assertTrue(AppRun.await(() -> api.server().state().getAsJsonArray("posts").get(2).getAsJsonObject().get("count_share").getAsInt() == 1, 5000));
    }

    /**
     * A post with id v3 and one image entry carrying the video and thumbnail URLs, used as the
     * recorder's videInfo result.
     */
    private static Post newPost() {
        Image video = new Image();
        video.setUrl(System.getProperty("gif.api.base") + "/files/video/v3.mp4");
        video.setThumb(System.getProperty("gif.api.base") + "/files/thumb/v3.png");
        Post post = new Post();
        post.setId("v3");
        post.setImgs(new ArrayList<>(java.util.Collections.singletonList(video)));
        return post;
    }

    @Test
    public void aPostShotFromTheTemplatePageGoesBackToThePlayerThatOpenedIt() throws Exception {
        // The player is launched from the page and built from the intent it started, so its extras
        // are the ones launch put in.
        TplPlayerActivity.Companion.launch(page, "t1", 1);
        TplPlayerActivity player = Robolectric.buildActivity(TplPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = player.findViewById(R.id.recycle_view);
        // The list loads from the server; nine items is the count expected for template t1.
        assertTrue(AppRun.await(() -> list.getAdapter().getItemCount() == 9, 5000));
        // The first item view is read next, so the list is laid out first.
        AppRun.layout(player);
        list.getChildAt(0).findViewById(R.id.btn_template).performClick();
        // The template page is started for a result, and that same intent is then built into a new
        // WebViewActivity.
        Intent templatePage = shadowOf(player).getNextStartedActivityForResult().intent;
        page = Robolectric.buildActivity(WebViewActivity.class, templatePage).setup().get();
        // With the player set as caller, createFollow is expected to start the recorder for a
        // result, not with the plain start seen in the first test.
        shadowOf(page).setCallingActivity(player.getComponentName());
        bridge = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("GifApp");

        call("createFollow", "{\"tplId\":\"t1\",\"callback\":\"onShot\"}");
        Intent recorder = shadowOf(page).getNextStartedActivityForResult().intent;
        // A recorded post ends the page at once with RESULT_OK, and the page's result intent
        // carries it on.
        shadowOf(page).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("videInfo", newPost()));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The player gets the page's result intent as its own activity result, then opens the main
        // screen on the shot post under params_key_post.
        shadowOf(player).receiveResult(templatePage, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        Intent main = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("v3", ((Post) main.getParcelableExtra("params_key_post")).getId());
    }

    @Test
    public void aRankTabsPageStartsTheRecorderAndTheResultOffersTheShare() throws Exception {
        // Rank a1 is opened from the page and built from the intent it started.
        RankActivity.Companion.startById(page, "a1");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager pager = rank.findViewById(R.id.view_pager);
        // Two pages, the first titled 本期, each with its own tab in the strip.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("本期", pager.getAdapter().getPageTitle(0));
        PagerSlidingTabStrip tabs = rank.findViewById(R.id.pager_tab);
        assertEquals(2, tabs.getChildCount());
        WebView tab = null;
        // Only the first WebFragment's view is kept, as the WebView of the first tab.
        for (androidx.fragment.app.Fragment fragment : rank.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment && tab == null) {
                tab = (WebView) fragment.getView();
            }
        }
        // That tab loaded the rank URL, which is ApiManager.ACT_RANK formatted with the activity
        // id.
        assertEquals(String.format(ApiManager.ACT_RANK, "a1"), shadowOf(tab).getLastLoadedUrl());

        bridge = shadowOf(tab).getJavascriptInterface("GifApp");
        // A createFollow with actId passes it on as activityId, and the recorder is started for a
        // result through the rank activity, which then receives that result.
        call("createFollow", "{\"tplId\":\"t1\",\"actId\":\"a1\",\"callback\":\"onShot\"}");
        ShadowActivity.IntentForResult recorder = shadowOf(rank).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
        assertEquals("a1", recorder.intent.getStringExtra("activityId"));
        shadowOf(rank).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("videInfo", newPost()));
        // The result with the post leads to a dialog fragment tagged share_video, polled for up to
        // 3000 ms.
        assertTrue(AppRun.await(() -> rank.getSupportFragmentManager().findFragmentByTag("share_video") != null, 3000));
        AlertDialog shown = (AlertDialog) ((DialogFragment) rank.getSupportFragmentManager().findFragmentByTag("share_video")).getDialog();
        // The dialog's positive button opens the share dialog.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog, 2000));
    }
}
