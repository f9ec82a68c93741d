/*
 * A VideoView that sizes itself to the video's aspect ratio inside its measure spec, and on
 * metered networks holds back a URI until the user confirms. setVideoURI either passes the URI to
 * VideoView or stores it as pending with its headers. start() prompts when on mobile data without
 * the app-wide flag, and after confirmation, or directly on Wi-Fi, opens the pending URI before
 * starting. setVideoSize feeds onMeasure, and sizeFixed triggers a relayout when the size arrives
 * after a measure that lacked it.
 */
package im.weshine.gif.ui.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.dialog.TipsDialog;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ToastUtils;

import java.util.Map;

/**
 * 按视频宽高比例测量的VideoView，
 * 在使用数据流量时播放前先弹出提示。
 */

public class FixedVideoView extends VideoView {

    private int               videoWidth;
    private int               videoHeight;
    /**
     * URI held back by setVideoURI on a metered network; cleared once start() opens it.
     */
    private Uri               pendingUri;
    private Map<String, String>           pendingHeaders;
    /**
     * True when the last onMeasure had no video size, so setVideoSize relayouts only when the
     * layout still lacks a size.
     */
    private boolean           sizeFixed           = false;
    private boolean           ignoredFlag         = false;

    public FixedVideoView(Context context) {
        super(context);
    }

    public FixedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVideoURI(Uri videoUri, Map<String, String> headers) {
        // A null URI is ignored. With no network the URI is still set, so start() can show its
        // toast.
        if (videoUri != null) {
            // Wi-Fi, the app-wide flag and having no network all open the URI immediately; only a
            // metered network without the flag defers it.
            if (AppConstants.mobileDataAllowed || NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_WIFI || NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
                // Any current playback is stopped before the URI is switched.
                stopPlayback();
                try {
                    super.setVideoURI(videoUri, headers);
                } catch (IllegalStateException e) {
                    // An IllegalStateException is printed and swallowed, and the URI is not stored
                    // as pending in that case.
                    e.printStackTrace();
                }
            } else {
                pendingUri = videoUri;
                pendingHeaders = headers;
            }
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (sizeFixed) {
            requestLayout();
        }
    }

    @Override
    public void start() {
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
            ToastUtils.show("网络异常，请检查网络设置");
        } else if (!(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_WIFI || AppConstants.mobileDataAllowed)) {
            // 非wifi且未允许使用流量
            TipsDialog tipsDialog = new TipsDialog();
            // A new dialog is built on every metered start() call.
            tipsDialog.setContent("目前正使用数据流量，是否继续播放视频？");
            tipsDialog.setTitle("温馨提示");
            tipsDialog.setListener(new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    AppConstants.mobileDataAllowed = true;
                    if (pendingUri != null) {
                        // With the flag now set, setVideoURI opens the pending URI directly
                        // instead of deferring it again.
                        setVideoURI(pendingUri, pendingHeaders);
                        pendingUri = null;
                        pendingHeaders = null;
                    }
                    // super.start() is used so that the network check in this override does not
                    // run again.
                    FixedVideoView.super.start();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // Cancelling closes the hosting activity when it is a BaseActivity.
                    Context context = getContext();
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).finish();
                    }
                }
            });
            // 弹出提示
            Context context = getContext();
            if (context instanceof BaseActivity) {
                tipsDialog.show(((BaseActivity) context).getSupportFragmentManager(), "tips_dialog");
            }
        } else {
            if (pendingUri != null) {
                setVideoURI(pendingUri, pendingHeaders);
                pendingUri = null;
                pendingHeaders = null;
            }
            // The background is removed only on this unrestricted path; the confirmed path keeps
            // it.
            setBackground(null);
            super.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize;
            height = heightSpecSize;
            // Fits the video inside the spec. Example: 640x480 in 1000x500 gives 640*500 <
            // 480*1000, so width becomes 640*500/480 = 666 and height stays 500.
            if (videoWidth * height < videoHeight * width) {
                width = videoWidth * height / videoHeight;
            } else if (videoWidth * height > videoHeight * width) {
                height = videoHeight * width / videoWidth;
            }
            sizeFixed = false;
        } else {
            sizeFixed = true;
        }
        setMeasuredDimension(width, height);
    }
}
