/*
 * The dialog builds a bottom sheet with one text entry per platform name and per custom item of
 * the JSShare, plus a closing entry. A platform tap goes to onPlatform. There, report and delete
 * post the post's reportId to an endpoint, and any other name becomes a ShareContent handed to
 * ShareHelper. After such a share, the listener is told and the page's callback receives the
 * platform name. A custom item only calls the page. setShareData must come before the dialog is
 * first shown, because onCreate reads it once.
 */
package im.weshine.gif.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.bean.ShareContent;
import im.weshine.gif.common.ShareHelper;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.utils.ToastUtils;

/**
 * The share sheet: the platforms and custom entries a {@link JSShare} lists. A share goes out
 * through {@link ShareHelper}; "store" and "StoreVideo" save the image or video; "report" and
 * "delete" act on the post; a web page's entries call back the page.
 */
public class ShareDialog extends Dialog {
    /**
     * Display labels by platform key; a key missing from the map is shown as its raw name. Entries
     * appear in the order of share.platform, not the map's order.
     */
    private static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        LABELS.put("QQ", "QQ");
        LABELS.put("WeChatSession", "微信好友");
        LABELS.put("WeChatTimeline", "朋友圈");
        LABELS.put("QZone", "QQ空间");
        LABELS.put("WeiBo", "微博");
        LABELS.put("DingTalk", "钉钉");
        LABELS.put("store", "保存图片");
        LABELS.put("StoreVideo", "保存视频");
        LABELS.put("report", "举报");
        LABELS.put("delete", "删除");
    }

    private final Activity activity;
    private JSShare share;
    private WebView webView;
    private ShareDialogListener listener;

    public ShareDialog(Context context) {
        super(context);
        // The context must be an Activity, since ShareHelper.share takes one; any other context
        // fails this cast.
        activity = (Activity) context;
    }

    /** The content to share; the page to call back when it came from a page, else null. */
    public void setShareData(JSShare share, WebView webView) {
        this.share = share;
        this.webView = webView;
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // Either list may be null, and with both null only the closing entry remains.
        if (share != null && share.platform != null) {
            for (final String platform : share.platform) {
                addEntry(sheet, LABELS.containsKey(platform) ? LABELS.get(platform) : platform, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPlatform(platform);
                    }
                });
            }
        }
        if (share != null && share.custom != null) {
            for (final JSShare.Platform custom : share.custom) {
                addEntry(sheet, custom.title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPage(custom.callback, custom.id);
                        dismiss();
                    }
                });
            }
        }
        addEntry(sheet, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(sheet);
        // Pins the sheet to the bottom of the screen, full width and as tall as its entries.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addEntry(LinearLayout sheet, String label, View.OnClickListener click) {
        TextView entry = new TextView(getContext());
        entry.setText(label);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(0, 36, 0, 36);
        entry.setOnClickListener(click);
        sheet.addView(entry);
    }

    private void onPlatform(String platform) {
        // share.data is dereferenced for every key except report and delete, and postAction reads
        // it for those two.
        JSShare.Data data = share.data;
        switch (platform) {
            case "report":
                postAction(ApiUrls.REPORT, "举报成功");
                break;
            case "delete":
                postAction(ApiUrls.DELETE_POST, "删除成功");
                break;
            default:
                ShareContent content = new ShareContent();
                content.title = data.title;
                content.description = data.content;
                content.link = data.url;
                content.type = data.type;
                content.reportId = data.reportId;
                content.videoUrl = data.videoUrl;
                // StoreVideo is handed to ShareHelper as platform "store", with the video address
                // in place of the image.
                if ("StoreVideo".equals(platform)) {
                    content.platform = "store";
                    content.image = data.videoUrl;
                } else {
                    content.platform = platform;
                    // For a share of type "image" the picture sent is data.url itself; for any
                    // other type it is data.icon.
                    content.image = "image".equals(share.type) ? data.url : data.icon;
                }
                ShareHelper.share(activity, content);
                // The listener hears of every action other than report and delete that has a
                // reportId, saves included, and before the page is called.
                if (listener != null && data.reportId != null) {
                    listener.onShared(data.reportId);
                }
                // The page's callback receives the key the user tapped, such as "QQ".
                callPage(share.callback, platform);
        }
        // The sheet closes at once in every case; report and delete answers arrive later as
        // toasts.
        dismiss();
    }

    /**
     * Posts share.data.reportId as id along with the common params; success shows the given text
     * and failure shows the exception's message.
     */
    private void postAction(String url, final String done) {
        new RequestBuilder<Object>()
                .url(new ApiRequest(url).addCommonParams().build())
                .method("POST")
                .param("id", share.data.reportId)
                .type(new TypeToken<BaseBean<Object>>() {
                }.getType())
                .callback(new RequestBuilder.RequestCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, BaseBean.Pagination pagination) {
                        ToastUtils.show(done);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.show(e.getMessage());
                    }
                })
                .execute();
    }

    private void callPage(String callback, String result) {
        // Needs both a page and a non-empty callback name; otherwise nothing is called.
        if (webView != null && callback != null && !callback.isEmpty()) {
            // Builds a call such as cb('QQ'), with result placed between single quotes.
            webView.evaluateJavascript(callback + "('" + result + "')", null);
        }
    }

    public interface ShareDialogListener {
        void onShared(String postId);
    }
}
