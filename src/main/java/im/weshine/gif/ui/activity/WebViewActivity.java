package im.weshine.gif.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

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
 * A web page with a title bar; the page talks to the app through the bridge object "GifApp".
 */
public class WebViewActivity extends BaseActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private static final int REQUEST_PLAYER = 54632;
    private static final int REQUEST_RECORDER = 54633;
    private static final int REQUEST_SEARCH = 54634;

    private final Gson gson = new Gson();
    private final Map<Integer, String> pendingCallbacks = new HashMap<>();
    private WebView webView;
    private TextView titleView;

    public static void start(Context context, String url) {
        context.startActivity(intent(context, url, null));
    }

    public static void startWithTitle(Context context, String url) {
        start(context, url);
    }

    public static void startWithTitle(Context context, String url, String title) {
        context.startActivity(intent(context, url, title));
    }

    public static void startForResult(Activity activity, String url, String title, int requestCode) {
        activity.startActivityForResult(intent(activity, url, title), requestCode);
    }

    private static Intent intent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleView = findViewById(R.id.text_title);
        webView = findViewById(R.id.web_view);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

        final String title = getIntent().getStringExtra(KEY_TITLE);
        titleView.setText(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.addJavascriptInterface(new PageBridge(), "GifApp");
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** Calls the page's function with the result, as a JSON string. */
    void callPage(String callback, Object result) {
        if (!TextUtils.isEmpty(callback)) {
            String json = gson.toJson(result);
            webView.evaluateJavascript(callback + "(" + json + ")", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String callback = pendingCallbacks.remove(requestCode);
        if (callback != null && resultCode == RESULT_OK && data != null) {
            Object result = requestCode == REQUEST_SEARCH ? data.getStringExtra("kw") : data.getParcelableExtra("videInfo");
            callPage(callback, result);
        }
    }

    /**
     * What the page asks of the app: each method takes one of the page beans as JSON and hands it
     * to the screen or dialog its fields name.
     */
    class PageBridge {

        private <T> T read(String json, Class<T> type) {
            return gson.fromJson(json, type);
        }

        private void onUi(Runnable action) {
            runOnUiThread(action);
        }

        @JavascriptInterface
        public void bigImage(String json) {
            final JSBigImage image = read(json, JSBigImage.class);
            onUi(() -> BigImageActivity.start(WebViewActivity.this, image));
        }

        @JavascriptInterface
        public void video(String json) {
            final JSVideo video = read(json, JSVideo.class);
            onUi(() -> Player2Activity.start(WebViewActivity.this, video));
        }

        /** A post's player: a template's posts, a topic's posts, or the posts around one post. */
        @JavascriptInterface
        public void followVideo(String json) {
            final JSFollowVideo video = read(json, JSFollowVideo.class);
            onUi(() -> {
                if ("template".equals(video.type)) {
                    TplPlayerActivity.Companion.launch(WebViewActivity.this, video.tplId, REQUEST_PLAYER);
                } else if ("topic".equals(video.type)) {
                    FollowPlayerActivity.start(WebViewActivity.this, video.tplId, REQUEST_PLAYER);
                } else {
                    UserPlayerActivity.Companion.start(WebViewActivity.this, video.postId, video.authId, REQUEST_PLAYER);
                }
            });
        }

        @JavascriptInterface
        public void createFollow(String json) {
            final JSCreateFollow create = read(json, JSCreateFollow.class);
            onUi(() -> {
                pendingCallbacks.put(REQUEST_RECORDER, create.callback);
                VideoRecorderActivity.launchRecorderWithActivity(WebViewActivity.this, create.postId, create.templateId,
                        REQUEST_RECORDER, "web", create.actId);
            });
        }

        /** A login made on the page is stored; otherwise the login dialog asks for one. */
        @JavascriptInterface
        public void login(String json) {
            final JSLogin login = read(json, JSLogin.class);
            onUi(() -> {
                if (login != null && login.islogin && !TextUtils.isEmpty(login.token)) {
                    UserPreference.login(login.uid, login.token);
                } else if (!UserPreference.isLoggedIn()) {
                    new LoginDialog().show(getSupportFragmentManager(), "login");
                }
            });
        }

        /** The login state, for the page. */
        @JavascriptInterface
        public String getLogin() {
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
                ShareDialog dialog = new ShareDialog(WebViewActivity.this);
                dialog.setShareData(share, webView);
                dialog.setListener(postId -> new RequestBuilder<Object>()
                        .url(new ApiRequest(ApiUrls.SHARE_POST).addParam("post_id", postId).build()).execute());
                dialog.show();
            });
        }

        @JavascriptInterface
        public void toast(String json) {
            JSToast toast = read(json, JSToast.class);
            if (toast.type == 1) {
                ToastUtils.showLong(toast.content);
            } else {
                ToastUtils.show(toast.content);
            }
        }

        @JavascriptInterface
        public void input(String json) {
            final JSInput input = read(json, JSInput.class);
            onUi(() -> showInput(input.show, input.placeholder, input.clear ? "" : input.defContent, input.callback));
        }

        @JavascriptInterface
        public void mediaComment(String json) {
            final JSMediaComment comment = read(json, JSMediaComment.class);
            onUi(() -> showInput(comment.call, TextUtils.isEmpty(comment.replytoAuthorNick) ? "写评论" : "回复 " + comment.replytoAuthorNick,
                    "", comment.callback));
        }

        /** A word to look up: the search screen, started with it, returns the word chosen. */
        @JavascriptInterface
        public void magic(String json) {
            final JSMagic magic = read(json, JSMagic.class);
            onUi(() -> {
                pendingCallbacks.put(REQUEST_SEARCH, magic.callback);
                SearchActivity.start(WebViewActivity.this, magic.word, REQUEST_SEARCH);
            });
        }

        @JavascriptInterface
        public void mainTab(String json) {
            final JSMainTab tab = read(json, JSMainTab.class);
            onUi(() -> MainActivity.start(WebViewActivity.this, new TabsInfo(1, tab.index)));
        }

        @JavascriptInterface
        public void navigationItems(String json) {
            final JSNavigationItems item = read(json, JSNavigationItems.class);
            onUi(() -> {
                TextView action = findViewById(R.id.btn_action);
                action.setText(item.title);
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(v -> callPage(item.callback, item.title));
            });
        }

        /** A named value of the app for the page: "login" or "version". */
        @JavascriptInterface
        public void callback(String json) {
            final JSCallback call = read(json, JSCallback.class);
            onUi(() -> {
                if ("login".equals(call.name)) {
                    callPage(call.callback, read(getLogin(), JSLogin.class));
                } else if ("version".equals(call.name)) {
                    callPage(call.callback, AppConstants.versionName);
                }
            });
        }

        @JavascriptInterface
        public void showWeb(String json) {
            final ShowWeb web = read(json, ShowWeb.class);
            onUi(() -> {
                if (web.isVideo) {
                    JSVideo video = new JSVideo();
                    video.url = web.url;
                    video.title = web.name;
                    Player2Activity.start(WebViewActivity.this, video);
                } else {
                    startWithTitle(WebViewActivity.this, web.url, web.name);
                }
            });
        }
    }

    /** The input bar under the page; what is sent goes to the page's callback. */
    private void showInput(boolean show, String placeholder, String text, final String callback) {
        View bar = findViewById(R.id.input_bar);
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        final EditText edit = findViewById(R.id.edit_input);
        edit.setHint(placeholder);
        edit.setText(text);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            callPage(callback, edit.getText().toString());
            edit.setText("");
            bar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
