package im.weshine.gif.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import im.weshine.gif.ui.activity.PageBridge;

/**
 * A web page as a pager page; the page talks to the app through the bridge object "GifApp".
 */
public class WebFragment extends Fragment {
    private static final String KEY_URL = "url";
    private WebView webView;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // JavaScript must be on for the page to reach the "GifApp" bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view and not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PageBridge(requireActivity(), webView), "GifApp");
        // The url is expected from newInstance.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /** The page's tab was selected: it is shown fresh. */
    public void onPageSelected(int page) {
        refresh();
    }
}
