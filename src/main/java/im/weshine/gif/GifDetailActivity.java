/*
 * Detail screen for one image. actionStart puts the image id into the intent, and onCreate hands
 * that id to the GifDetailFragment declared in the layout, then asks it to refresh. shareImage
 * opens a share board, and its click callback builds a new ShareAction for the chosen platform.
 * One listener reports success, failure or cancel as a toast and a log line for every platform.
 * onActivityResult forwards each result to UMShareAPI.
 */
package im.weshine.gif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class GifDetailActivity extends AppCompatActivity {

    /**
     * These four platforms appear on the share board. The callback in shareImage has its own
     * branch for WEIXIN, WEIXIN_CIRCLE and SINA, while QQ falls through to the generic else
     * branch.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
    SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,
    SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA};  // 面板中显示的图标



    /**
     * Assigned in onCreate from the fragment declared in the layout.
     */
    private GifDetailFragment fragment = null;

    /**
     * The id is stored under the key "id", which onCreate reads back. If the key is missing,
     * getStringExtra yields null and that null reaches the fragment.
     */
    public static void actionStart(Context context, String id) {
        Intent intent = new Intent(context, GifDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_detail);

        PushAgent.getInstance(this.getBaseContext()).onAppStart();  // 统计友盟

        String imageId = getIntent().getStringExtra("id");

        FragmentManager fm = getSupportFragmentManager();
        // This must run after setContentView, because the fragment comes from that layout. The
        // cast assumes R.id.list_with_banner holds a GifDetailFragment.
        fragment = (GifDetailFragment) fm.findFragmentById(R.id.list_with_banner);
        // The id is assigned before refreshData is called, so it is already in place for that
        // call.
        fragment.bigImageId = imageId;

        fragment.refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this **/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * shareImage is the media for every branch except WEIXIN. shareImageUrlStr is used only by the
     * WEIXIN branch. shareImageId becomes the hash parameter of the target URL in every branch
     * except the fallback.
     */
    public void shareImage(final UMImage shareImage, final String shareImageUrlStr, final String shareImageId) {
        // One listener instance is shared by all branches. Its toasts use the application context
        // rather than this activity.
        final UMShareListener umShareListener= new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                //分享成功后回调。
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                Log.i("share", "分享成功");

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                //分享失败后回调。
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                Log.i("share", "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                //分享取消后回调。
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                Log.i("share", "分享取消");
            }
        };


        PackageManager packageManager = getPackageManager();
        // The package name is written out literally and equals BuildConfig.APPLICATION_ID. The
        // result is only logged and does not affect the share below.
        boolean permission = (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "im.weshine.gif") == PackageManager.PERMISSION_GRANTED);
        if (permission) {
            Log.i("permission", "有这个权限");
        } else {
            Log.i("permission", "木有这个权限");
        }


        // open() shows the board. Each tap builds a fresh ShareAction for the tapped platform, so
        // nothing carries over between taps.
        new ShareAction(this).setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // WEIXIN wraps the URL string in a UMEmoji instead of using the UMImage
                        // that the other branches send.
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            UMEmoji umEmoji = new UMEmoji(GifDetailActivity.this, shareImageUrlStr);
                            new ShareAction(GifDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withText("闪萌")
                                    .withMedia(umEmoji)
                                    .withTargetUrl("http://sample-gif.example/html/share.html?hash=" + shareImageId)
                                    .setListenerList(umShareListener)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            // The title and text carry the same sentence.
                            new ShareAction(GifDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withTitle("我分享了一张很有趣的GIF动图，快来看看吧!")
                                    .withText("我分享了一张很有趣的GIF动图，快来看看吧!")
                                    .withMedia(shareImage)
                                    .withTargetUrl("http://sample-gif.example/html/share.html?hash=" + shareImageId)
                                    .setListenerList(umShareListener)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.SINA) {
                            // This branch sets no title; the text ends with a hashtag.
                            new ShareAction(GifDetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
                                    .withText("我分享了一张很有趣的GIF动图，快来看看吧! #闪萌#")
                                    .withMedia(shareImage)
                                    .withTargetUrl("http://sample-gif.example/html/share.html?hash=" + shareImageId)
                                    .setListenerList(umShareListener)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            // QZONE is not in displaylist, so the board shown here does not offer
                            // it.
                            new ShareAction(GifDetailActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                    .withText("我分享了一张很有趣的GIF动图，快来看看吧! #闪萌#")
                                    .withMedia(shareImage)
                                    .withTitle("闪萌")
                                    .withTargetUrl("http://sample-gif.example/html/share.html?hash=" + shareImageId)
                                    .setListenerList(umShareListener)
                                    .share();
                        } else {
                            // Tapping QQ lands here. It shares shareImage with the title only,
                            // with no text and no target URL.
                            new ShareAction(GifDetailActivity.this).setPlatform(share_media)
                                    .withMedia(shareImage)
                                    .withTitle("闪萌")
                                    .setListenerList(umShareListener)
                                    .share();
                        }
                    }
                }).open();
    }


}
