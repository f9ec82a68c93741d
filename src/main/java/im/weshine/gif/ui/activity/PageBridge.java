/*
 * Receives calls from a WebView page and turns each into an app action. Each bridge method parses
 * its JSON with Gson. It then starts an activity, shows a dialog or edits the host's views, mostly
 * through onUi. Results go back through callPage, which runs the page's named function. Screens
 * that answer later are matched in onActivityResult by request code, and pendingCallbacks holds
 * the page's function name until then, so the host's own onActivityResult has to call the one
 * here.
 */
package im.weshine.gif.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import im.weshine.gif.R;
import im.weshine.gif.bean.JSBigImage;
import im.weshine.gif.bean.JSCallback;
import im.weshine.gif.bean.JSCreateFollow;
import im.weshine.gif.bean.JSFollowVideo;
import im.weshine.gif.bean.JSInput;
import im.weshine.gif.bean.JSLogin;
import im.weshine.gif.bean.JSMagic;
import im.weshine.gif.bean.JSMainTab;
import im.weshine.gif.bean.JSMediaComment;
import im.weshine.gif.bean.JSNavigationItems;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.bean.JSToast;
import im.weshine.gif.bean.JSVideo;
import im.weshine.gif.bean.ShowWeb;
import im.weshine.gif.bean.TabsInfo;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.image.BigImageActivity;
import im.weshine.gif.ui.activity.player.FollowPlayerActivity;
import im.weshine.gif.ui.activity.player.Player2Activity;
import im.weshine.gif.ui.activity.player.TplPlayerActivity;
import im.weshine.gif.ui.activity.player.UserPlayerActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;
import im.weshine.gif.ui.dialog.LoginDialog;
import im.weshine.gif.ui.dialog.ShareDialog;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.ToastUtils;

/**
 * What a page asks of the app, as the bridge object "GifApp": each method takes one of the page
 * beans as JSON and hands it to the screen or dialog its fields name, started from the activity
 * that hosts the page.
 */
public class PageBridge {
    /** The players, and the recorder for an activity, as the players start it. */
    public static final int REQUEST_PLAYER = 54632;
    /** The recorder without an activity. */
    public static final int REQUEST_RECORDER = 3452;
    /**
     * Only magic uses this code. For it, onActivityResult reads a String "kw" extra instead of a
     * video.
     */
    private static final int REQUEST_SEARCH = 54634;

    private final FragmentActivity host;
    private final WebView webView;
    private final Gson gson = new Gson();
    /**
     * Holds one entry per request code. A second call with the same code replaces the first
     * function name before its result comes back.
     */
    private final Map<Integer, String> pendingCallbacks = new HashMap<>();

    public PageBridge(FragmentActivity host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    /** Calls the page's function with the result, as a JSON string. */
    void callPage(String callback, Object result) {
        // An empty or null name skips the call, so a page can leave out the callback.
        if (!TextUtils.isEmpty(callback)) {
            String json = gson.toJson(result);
            // A callback "onDone" with the result "hi" runs onDone("hi"). evaluateJavascript has
            // to run on the UI thread, and every caller reaches this on it.
            webView.evaluateJavascript(callback + "(" + json + ")", null);
        }
    }

    /** A result of a screen the page started, for the page's callback. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry is removed whatever the outcome, so a cancelled screen drops the page's
        // callback.
        String callback = pendingCallbacks.remove(requestCode);
        if (callback != null && resultCode == FragmentActivity.RESULT_OK && data != null) {
            // Any code other than the search one reads a parcelable "videInfo" extra, which Gson
            // then serialises for the page.
            Object result = requestCode == REQUEST_SEARCH ? data.getStringExtra("kw") : data.getParcelableExtra("videInfo");
            callPage(callback, result);
        }
    }

    private <T> T read(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Bridge methods run on a WebView background thread, so anything that touches views or starts
     * screens goes through here.
     */
    private void onUi(Runnable action) {
        host.runOnUiThread(action);
    }

    @JavascriptInterface
    public void bigImage(String json) {
        final JSBigImage image = read(json, JSBigImage.class);
        onUi(() -> BigImageActivity.start(host, image));
    }

    @JavascriptInterface
    public void video(String json) {
        final JSVideo video = read(json, JSVideo.class);
        onUi(() -> Player2Activity.start(host, video));
    }

    /** A post's player: a template's posts, a topic's posts, or the posts around one post. */
    @JavascriptInterface
    public void followVideo(String json) {
        final JSFollowVideo video = read(json, JSFollowVideo.class);
        onUi(() -> {
            // tplId serves both the template and the topic player. Any other type, or none, opens
            // the user's post player with postId and authId.
            if ("template".equals(video.type)) {
                TplPlayerActivity.Companion.launch(host, video.tplId, REQUEST_PLAYER);
            } else if ("topic".equals(video.type)) {
                FollowPlayerActivity.start(host, video.tplId, REQUEST_PLAYER);
            } else {
                UserPlayerActivity.Companion.start(host, video.postId, video.authId, REQUEST_PLAYER);
            }
        });
    }

    @JavascriptInterface
    public void createFollow(String json) {
        final JSCreateFollow create = read(json, JSCreateFollow.class);
        onUi(() -> {
            // A blank actId gives REQUEST_RECORDER (3452) and any other gives REQUEST_PLAYER
            // (54632). The callback is stored under that same code so onActivityResult can find
            // it.
            int requestCode = TextUtils.isEmpty(create.actId) ? REQUEST_RECORDER : REQUEST_PLAYER;
            pendingCallbacks.put(requestCode, create.callback);
            VideoRecorderActivity.launchRecorderWithActivity(host, create.postId, create.templateId,
                    requestCode, "web", create.actId);
        });
    }

    /** A login made on the page is stored; otherwise the login dialog asks for one. */
    @JavascriptInterface
    public void login(String json) {
        final JSLogin login = read(json, JSLogin.class);
        onUi(() -> {
            // Only a page login with islogin true and a non-empty token is stored, with newUser
            // left false; the profile LiveData is untouched.
            if (login != null && login.islogin && !TextUtils.isEmpty(login.token)) {
                UserPreference.login(login.uid, login.token);
            } else if (!UserPreference.isLoggedIn()) {
                // A user who is already logged in sees nothing.
                new LoginDialog().show(host.getSupportFragmentManager(), "login");
            }
        });
    }

    /** The login state, for the page. */
    @JavascriptInterface
    public String getLogin() {
        // Runs directly on the bridge thread and returns synchronously, so the page gets the JSON
        // as the call's value.
        JSLogin login = new JSLogin();
        login.islogin = UserPreference.isLoggedIn();
        login.uid = UserPreference.getUid();
        login.token = UserPreference.getToken();
        return gson.toJson(login);
    }

    @JavascriptInterface
    public void share(String json) {
        final JSShare share = read(json, JSShare.class);
        onUi(() -> {
            ShareDialog dialog = new ShareDialog(host);
            dialog.setShareData(share, webView);
            // When a post is shared, the share is reported to SHARE_POST with its post_id. No
            // callback is set, so the answer is dropped.
            dialog.setListener(postId -> new RequestBuilder<Object>()
                    .url(new ApiRequest(ApiUrls.SHARE_POST).addParam("post_id", postId).build()).execute());
            dialog.show();
        });
    }

    @JavascriptInterface
    public void toast(String json) {
        JSToast toast = read(json, JSToast.class);
        // Type 1 shows a long toast and any other type a short one; this runs without onUi.
        if (toast.type == 1) {
            ToastUtils.showLong(toast.content);
        } else {
            ToastUtils.show(toast.content);
        }
    }

    @JavascriptInterface
    public void input(String json) {
        final JSInput input = read(json, JSInput.class);
        // clear empties the box instead of filling it with defContent.
        onUi(() -> showInput(input.show, input.placeholder, input.clear ? "" : input.defContent, input.callback));
    }

    @JavascriptInterface
    public void mediaComment(String json) {
        final JSMediaComment comment = read(json, JSMediaComment.class);
        // The placeholder is "写评论" (write a comment), or "回复 " (reply) plus the nickname when
        // replying; the box starts empty.
        onUi(() -> showInput(comment.call, TextUtils.isEmpty(comment.replytoAuthorNick) ? "写评论" : "回复 " + comment.replytoAuthorNick,
                "", comment.callback));
    }

    /** A word to look up: the search screen, started with it, returns the word chosen. */
    @JavascriptInterface
    public void magic(String json) {
        final JSMagic magic = read(json, JSMagic.class);
        onUi(() -> {
            // The callback is stored before the screen starts, so the chosen word comes back
            // through onActivityResult.
            pendingCallbacks.put(REQUEST_SEARCH, magic.callback);
            SearchActivity.start(host, magic.word, REQUEST_SEARCH);
        });
    }

    @JavascriptInterface
    public void mainTab(String json) {
        final JSMainTab tab = read(json, JSMainTab.class);
        onUi(() -> MainActivity.start(host, new TabsInfo(1, tab.index)));
    }

    /** The title bar's action, where the host has one. */
    @JavascriptInterface
    public void navigationItems(String json) {
        final JSNavigationItems item = read(json, JSNavigationItems.class);
        onUi(() -> {
            TextView action = host.findViewById(R.id.btn_action);
            // A host without the action button ignores the call.
            if (action == null) {
                return;
            }
            action.setText(item.title);
            action.setVisibility(View.VISIBLE);
            // A click sends the button's own title to the page's callback.
            action.setOnClickListener(v -> callPage(item.callback, item.title));
        });
    }

    /** A named value of the app for the page: "login" or "version". */
    @JavascriptInterface
    public void callback(String json) {
        final JSCallback call = read(json, JSCallback.class);
        onUi(() -> {
            if ("login".equals(call.name)) {
                // getLogin's JSON is read back into a JSLogin so that callPage serialises an
                // object. Passing the string itself would reach the page as a quoted string.
                callPage(call.callback, read(getLogin(), JSLogin.class));
            } else if ("version".equals(call.name)) {
                // Any other name does nothing.
                callPage(call.callback, AppConstants.versionName);
            }
        });
    }

    @JavascriptInterface
    public void showWeb(String json) {
        final ShowWeb web = read(json, ShowWeb.class);
        onUi(() -> {
            // A video opens in the player with the page's name as its title. Anything else opens
            // the URL in a web view with that title.
            if (web.isVideo) {
                JSVideo video = new JSVideo();
                video.url = web.url;
                video.title = web.name;
                Player2Activity.start(host, video);
            } else {
                WebViewActivity.startWithTitle(host, web.url, web.name);
            }
        });
    }

    /** The input bar under the page, where the host has one; what is sent goes to the page's callback. */
    private void showInput(boolean show, String placeholder, String text, final String callback) {
        final View bar = host.findViewById(R.id.input_bar);
        // A host without the input bar ignores input and comment requests.
        if (bar == null) {
            return;
        }
        // With show false the bar is hidden, but the hint, the text and the send listener are
        // still set.
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        final EditText edit = host.findViewById(R.id.edit_input);
        edit.setHint(placeholder);
        edit.setText(text);
        // Each call replaces the send listener, so only the latest callback receives text. Sending
        // clears the box and hides the bar.
        host.findViewById(R.id.btn_send).setOnClickListener(v -> {
            callPage(callback, edit.getText().toString());
            edit.setText("");
            bar.setVisibility(View.GONE);
        });
    }
}
