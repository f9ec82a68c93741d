package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.stub.ApiServer;
import im.weshine.gif.ui.activity.RankActivity;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.ui.activity.image.BigImageActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;
import im.weshine.gif.ui.custom.slidingtab.PagerSlidingTabStrip;
import im.weshine.gif.ui.dialog.ShareDialog;

/**
 * The web page bridge, called as the page calls it (Robolectric's WebView runs no JavaScript),
 * and the rank screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private ApiServer server;
    private WebViewActivity page;
    private Object bridge;

    @Before
    public void openPage() throws Exception {
        server = ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", System.getProperty("gif.api.base") + "/h5/post/v1");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        bridge = shadowOf(web).getJavascriptInterface("GifApp");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Object call(String method, String json) throws Exception {
        java.lang.reflect.Method bridged = json == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        bridged.setAccessible(true);
        Object result = json == null ? bridged.invoke(bridge) : bridged.invoke(bridge, json);
        AppRun.await(() -> false, 200);
        return result;
    }

    @Test
    public void pageMessagesStartTheirScreensAndStoreTheLogin() throws Exception {
        call("bigImage", "{\"index\":0,\"list\":[{\"url\":\"http://127.0.0.1:18080/files/thumb/v1.png\"}]}");
        assertEquals(BigImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        call("createFollow", "{\"tplId\":\"t1\",\"postId\":\"v1\",\"callback\":\"onShot\"}");
        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("t1", recorder.getStringExtra("templateId"));

        call("login", "{\"islogin\":true,\"uid\":\"u1001\",\"token\":\"token-u1001\"}");
        assertTrue(UserPreference.isLoggedIn());
        assertTrue(((String) call("getLogin", null)).contains("u1001"));

        call("navigationItems", "{\"title\":\"规则\",\"callback\":\"onRule\"}");
        assertEquals("规则", ((TextView) page.findViewById(R.id.btn_action)).getText().toString());
    }

    @Test
    public void aShareFromThePageIsCounted() throws Exception {
        call("share", "{\"type\":\"web\",\"list\":[\"QQ\",\"WeChatSession\"],\"data\":{\"title\":\"动图\",\"url\":\"http://127.0.0.1:18080/h5/post/v3\",\"reportId\":\"v3\"}}");
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.getEntries().get(0).performClick();
        assertTrue(AppRun.await(() -> server.state().getAsJsonArray("posts").get(2).getAsJsonObject().get("count_share").getAsInt() == 1, 5000));
    }

    @Test
    public void theRankScreenLoadsBothTabs() {
        RankActivity.Companion.startById(page, "a1");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager pager = rank.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("本期", pager.getAdapter().getPageTitle(0));
        PagerSlidingTabStrip tabs = rank.findViewById(R.id.pager_tab);
        assertEquals(2, tabs.getChildCount());
        List<androidx.fragment.app.Fragment> fragments = rank.getSupportFragmentManager().getFragments();
        assertTrue(fragments.size() >= 1);
    }
}
