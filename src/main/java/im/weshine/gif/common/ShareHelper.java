/*
 * Routes a share request by platform name: two names save the image to the device, six map to a
 * share action with toast feedback, and any other name, or null, shows an unsupported toast.
 */
package im.weshine.gif.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import im.weshine.gif.bean.ShareContent;
import im.weshine.gif.source.ResourceManager;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;

/**
 * Shares content to the platform it names, or saves its image to the album.
 */
public class ShareHelper {

    public static void share(final Activity activity, final ShareContent content) {
        // Either name means saving content.image, taken as a URL, instead of sharing.
        if ("DownloadImage".equals(content.platform) || "store".equals(content.platform)) {
            saveImage(activity, content.image);
            return;
        }
        SHARE_MEDIA media = platform(content.platform);
        if (media == null) {
            ToastUtils.show("暂不支持该分享方式");
            return;
        }
        // Title, text and target link go into one action; its listener shows a toast on success,
        // error or cancel.
        ShareAction action = new ShareAction(activity).setPlatform(media)
                .withTitle(content.title)
                .withText(content.description)
                .withTargetUrl(content.link)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtils.show("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtils.show("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtils.show("分享取消");
                    }
                });
        // The image is attached only when present, so a share without one carries just the text
        // and link.
        if (content.image != null) {
            action.withMedia(new UMImage(activity, content.image));
        }
        action.share();
    }

    private static SHARE_MEDIA platform(String name) {
        if (name == null) {
            return null;
        }
        // Names are matched exactly and case-sensitively; a null or unknown name returns null,
        // which share() turns into the unsupported toast.
        switch (name) {
            case "QQ":
                return SHARE_MEDIA.QQ;
            case "QZone":
                return SHARE_MEDIA.QZONE;
            case "WeChatSession":
                return SHARE_MEDIA.WEIXIN;
            case "WeChatTimeline":
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case "WeiBo":
                return SHARE_MEDIA.SINA;
            case "DingTalk":
                return SHARE_MEDIA.DINGTALK;
            default:
                return null;
        }
    }

    /** Downloads the image into the pictures folder and tells the media scanner. */
    private static void saveImage(final Activity activity, final String url) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir can return null when shared storage is unavailable.
                File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // The file name is the URL's last path segment, or "image" when the URL has none.
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(dir, name == null ? "image" : name);
                try {
                    // blockingLast waits for the download's final emission, so this runnable must
                    // run where blocking is allowed.
                    ResourceManager.download(url, file.getPath()).blockingLast();
                    // The scan broadcast makes the saved file visible to gallery apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    ToastUtils.show("图片已保存：" + file.getPath());
                } catch (Exception e) {
                    ToastUtils.show("图片保存失败");
                }
            }
        });
    }
}
