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

import im.weshine.gif.R;

/**
 * A web page with a title bar; the page talks to the app through the bridge object "GifApp"
 * ({@link PageBridge}).
 */
public class WebViewActivity extends BaseActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private WebView webView;
    private PageBridge bridge;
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
        bridge = new PageBridge(this, webView);
        webView.addJavascriptInterface(bridge, "GifApp");
        String url = getIntent().getStringExtra(KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
        // a post shot from the page goes back to the screen that opened the page for it
        boolean shot = requestCode == PageBridge.REQUEST_PLAYER || requestCode == PageBridge.REQUEST_RECORDER;
        if (shot && resultCode == RESULT_OK && data != null && getCallingActivity() != null) {
            setResult(RESULT_OK, data);
            finish();
        }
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
