/*
 * Shows the user's avatar full size and lets the user replace it: a camera-or-album sheet, then a
 * square crop, then an upload. The flow runs through onActivityResult with three request codes. A
 * camera or album result goes to cropImage, and the crop result is read back from head.png in
 * AppConstants.tempDir, shown, and passed to uploadAvatar. The sheet is inflated from a ViewStub
 * on first use, and showDialog and hideDialog share the animating flag so taps during an animation
 * are ignored. The result stays RESULT_CANCELED unless an upload succeeds.
 */
package im.weshine.gif.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import im.weshine.gif.R;
import im.weshine.gif.bean.AvatarUp;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.cache.CacheManager;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.custom.frescozoom.zoomable.ZoomableDraweeView;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.DensityUtils;
import im.weshine.gif.utils.FileUtils;
import im.weshine.gif.utils.ImageLoader;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;

import java.io.File;

public class AvatarActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, moreButton;
    private ZoomableDraweeView avatarView;
    private String avatarUrl;

    private ViewStub dialogStub;
    private RelativeLayout dialogRoot;
    private LinearLayout animContainer;
    private TextView cameraButton, albumButton, cancelButton;
    /**
     * True while the sheet's show or hide animation runs; showDialog and hideDialog do nothing
     * while it is set.
     */
    private boolean animating;

    private Animation showAnimation, hideAnimation;

    /**
     * Camera output file "headSRC" in the temp directory, created on first camera use and created
     * again in onActivityResult when a new instance of the activity receives the result with this
     * field still null.
     */
    private File sourceImageFile;

    /**
     * 启动头像查看界面
     * @param requestCode 请求码
     */
    public static void start(Activity activity, final int requestCode, String url) {
        // The URL travels in the "url" extra that initData reads; an empty or missing URL shows
        // the bundled default avatar.
        Intent starter = new Intent(activity, AvatarActivity.class);
        starter.putExtra("url", url);
        activity.startActivityForResult(starter, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        moreButton = findViewById(R.id.btn_more);
        avatarView = findViewById(R.id.image_avatar);
        dialogStub = findViewById(R.id.view_stub);
    }

    private void initData() {
        setStatusBarColor(android.R.color.white);

        // Default result, so leaving without a successful upload reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);

        avatarUrl = getIntent().getStringExtra("url");

        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadImage(avatarView, avatarUrl);
        } else {
            avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                showDialog();
                break;
            case R.id.btn_cancel:
            // root_container is the sheet's outer view, whose listener showDialog sets, so tapping
            // it outside the buttons also hides the sheet.
            case R.id.root_container:
                hideDialog();
                break;
            case R.id.btn_camera:
                // Both picking paths stop here without a network, before any camera or picker is
                // launched, since the picture would end in uploadAvatar.
                if(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE){
                    ToastUtils.show(R.string.no_network);
                    break;
                }
                if (sourceImageFile == null) {
                    sourceImageFile = new File(AppConstants.tempDir, "headSRC");
                }
                // An old capture is deleted so that onActivityResult, which only checks that the
                // file exists, cannot crop a stale picture when the camera wrote nothing.
                if (sourceImageFile.exists()) {
                    sourceImageFile.delete();
                }

                // Clears the whole temp directory on a background thread when it holds more than 9
                // × 1024 × 1024 = 9,437,184 bytes; errors are only printed.
                ThreadUtils.execute(new Thread(){
                    @Override
                    public void run() {
                        try {
                            if(CacheManager.getDirSize(sourceImageFile.getParentFile()) > 9*1024*1024){
                                CacheManager.clearDir(sourceImageFile.getParentFile());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                FileUtils.ensureDir(sourceImageFile.getPath());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //7.0（N）及以上版本通过FileProvider获取Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(this, "im.weshine.gif.fileprovider", sourceImageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceImageFile));
                }
                // The camera writes straight to sourceImageFile, so onActivityResult finds the
                // picture through the file rather than the result Intent.
                startActivityForResult(intent, 0x15b3);
                hideDialog();
                break;
            case R.id.btn_album:
                if(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE){
                    ToastUtils.show(R.string.no_network);
                    break;
                }
                // The picker returns the chosen image's Uri as the result Intent's data, which
                // onActivityResult hands to cropImage.
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent2, 0x1a0a);
                hideDialog();
                break;
            default:
        }
    }

    /**
     * Plays the slide-out animation and only at its end sets the root to GONE and clears
     * animating; the animation and its listener are built once and reused. Calls made while a show
     * or hide runs are dropped. It uses animContainer, so it only works after showDialog has
     * inflated the sheet.
     */
    private void hideDialog() {
        if (!animating) {
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_out_up);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialogRoot.setVisibility(View.GONE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            animContainer.startAnimation(hideAnimation);
        }
    }

    /**
     * Sets animating first so a second tap during inflation or animation is ignored. On the first
     * call the ViewStub is inflated with part_change_avatar and the sheet's views are found and
     * routed to onClick; later calls reuse them. The root is made visible before the slide-in
     * starts, and the animation's end clears animating.
     */
    private void showDialog() {
        if (!animating) {
            animating = true;
            if (dialogRoot == null) {
                dialogStub.setLayoutResource(R.layout.part_change_avatar);
                dialogStub.inflate();

                dialogRoot = findViewById(R.id.root_container);
                animContainer = findViewById(R.id.anim_container);
                cameraButton = findViewById(R.id.btn_camera);
                albumButton = findViewById(R.id.btn_album);
                cancelButton = findViewById(R.id.btn_cancel);

                cameraButton.setOnClickListener(this);
                albumButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                dialogRoot.setOnClickListener(this);
            }
            dialogRoot.setVisibility(View.VISIBLE);
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_in_up);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            animContainer.startAnimation(showAnimation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("avatar_activity", "===activity result==========request:" + requestCode + ",result:" + resultCode+"CODE:5555");
        // Any cancelled request, the crop included, only shows a toast and leaves the shown avatar
        // unchanged.
        if (resultCode == RESULT_CANCELED) {
            //用户取消了图像选择
            ToastUtils.show(R.string.btn_cancel);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 0x15b3:
                    if (sourceImageFile == null) {
                        sourceImageFile = new File(AppConstants.tempDir, "headSRC");
                    }
                    // Cropping starts only if the camera actually wrote the file.
                    if (sourceImageFile.exists() && sourceImageFile.isFile()) {
                        Log.e("avatar_activity", "===CROP==========request:" + requestCode + ",result:" + resultCode);

                        cropCapturedFile(sourceImageFile);
                    }
                    break;
                case 0x1a0a:
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case 0x115c:
                    // Reads the file that cropImage named as the crop output, shows it at once,
                    // then uploads it.
                    File file = new File(AppConstants.tempDir, "head.png");
                    if (file.isFile() && file.exists() && avatarView != null) {
                        avatarView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        uploadAvatar(file);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Posts the file as multipart form data to ApiUrls.avatarUpload with the common parameters,
     * behind a loading view the user cannot cancel. Failure shows the exception message. Success
     * saves the returned URL to UserPreference and sets it as the RESULT_OK data under "avatar";
     * the screen stays open.
     */
    private void uploadAvatar(File file) {
        ApiRequest request = new ApiRequest(ApiUrls.avatarUpload);
        request.addCommonParams();
        setLoadingCancelable(false);
        showLoading();
        new RequestBuilder<AvatarUp>()
                .url(request.build())
                .type(new TypeToken<BaseBean<AvatarUp>>() {
                }.getType())
                .method("POST")
                .param("file", file.getAbsolutePath())
                .contentType("multipart/form-data")
                .callback(new RequestBuilder.RequestCallback<AvatarUp>() {
                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.show(e.getMessage());
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(AvatarUp avatarUp, BaseBean.Pagination pagination) {
                        hideLoading();
                        UserPreference.saveAvatar(avatarUp.avatar);

                        Intent intent = new Intent();
                        intent.putExtra("avatar", avatarUp.avatar);
                        setResult(RESULT_OK, intent);

                        ToastUtils.show("头像上传成功");
                    }
                })
                .execute();
    }

    /**
     * Asks a crop activity for a 1:1 picture, 100 dp on each side converted to pixels by
     * DensityUtils, written to head.png in the temp directory; the result comes back under the
     * crop request code. Any old head.png is deleted first so it is not mistaken for the new crop.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //7.0（N）及以上版本需授予Uri读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The source may be a FileProvider content Uri, which the crop app can only open with
            // this read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", "true")
                .putExtra("scaleUpIfNeeded", true)
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", DensityUtils.dp(100.0F))
                .putExtra("outputY", DensityUtils.dp(100.0F));
        File file = new File(AppConstants.tempDir, "head.png");
        if (file.getParentFile() == null || !file.getParentFile().exists()) {
            FileUtils.ensureDir(file.getAbsolutePath());
        }
        if (file.exists()) {
            file.delete();
        }
        intent.putExtra("output", Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 0x115c);
    }

    /**
     * Builds a Uri for sourceImageFile the same way the camera launch did, a FileProvider content
     * Uri from Android 7.0 and a file Uri below, and passes it to cropImage.
     */
    public void cropCapturedFile(File file) {
        Uri uri;
        //7.0（N）及以上版本通过FileProvider获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "im.weshine.gif.fileprovider", sourceImageFile);
        } else {
            uri = Uri.fromFile(sourceImageFile);
        }
        cropImage(uri);
    }
}
