/*
 * Composes a new post from text and up to a grid of picked media, uploads the media, then submits
 * the post. Picking media first asks for storage permission through PostPermissionHelper, then
 * opens CustomGalleryActivity, whose result (request code 12232) replaces the adapter's list.
 * Submitting runs an upload dialog whose success callback passes the uploaded URL string to
 * submitPost, which sends the post and finishes with RESULT_OK and the server response.
 * RESULT_CANCELED is set first, so any other exit reports cancellation to the caller.
 */
package im.weshine.gif.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.CustomGalleryBean;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.adapter.GalleryAdapter;
import im.weshine.gif.ui.activity.multifileselector.CustomGalleryActivity;
import im.weshine.gif.ui.custom.listView.RecyclerViewInScroll;
import im.weshine.gif.ui.dialog.UploadProgressDialog;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.StringUtils;
import im.weshine.gif.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import permissions.request.Task;

public class PostActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitButton;
    private EditText contentEdit;
    private RecyclerViewInScroll recyclerView;
    private GalleryAdapter galleryAdapter;
    private long lastClickTime;
    private View closeButton;

    /**
     * Only an Activity context can receive a result, using request code 114; other contexts just
     * start the screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PostActivity.class);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 114);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The result is delivered to the fragment's onActivityResult with the caller's request code.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PostActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor(R.color.colorPrimary);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // The default result, replaced only when submitPost succeeds, so closing or backing out
        // reports cancellation.
        setResult(RESULT_CANCELED);

        initViews();
        initRecyclerView();
        bindListeners();
    }

    private void initViews() {
        contentEdit = findViewById(R.id.edit_content);
        recyclerView = findViewById(R.id.post_gallery_list);
        submitButton = findViewById(R.id.btn_submit);
        closeButton = findViewById(R.id.close_iv);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("post");
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("post");
        super.onResume();
    }

    private void initRecyclerView() {
        galleryAdapter = new GalleryAdapter(this);

        // Three columns per row for the selected media grid.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(galleryAdapter);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onAddClick(int position) {
                // The gallery opens only after storage permission is handled; see openGallery.
                PostPermissionHelper.requestStorage(PostActivity.this);
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The upload has already happened, and url is what the upload dialog returned. Content is sent
     * only when it is non-blank after trimming, but it is sent untrimmed; imgs is sent only when
     * non-empty. On success the response is returned to the caller and the screen closes; on
     * failure the exception message is shown and the screen stays open.
     */
    private void submitPost(String url) {
        ApiRequest request = new ApiRequest(ApiUrls.POST_URL);
        request.addCommonParams();
        RequestBuilder<String> builder = new RequestBuilder<>();
        builder.type((Type) null).url(request.build()).method("POST").callback(new RequestBuilder.RequestCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onSuccess(String result, BaseBean.Pagination pagination) {
                ToastUtils.show("发送成功啦～");
                Intent intent = new Intent();
                intent.putExtra("server_result", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        if (contentEdit.getText() != null) {
            String content = contentEdit.getText().toString();
            if (!StringUtils.isEmpty(content.trim())) {
                builder.param("content", content);
            }
        }

        if (url != null && !StringUtils.isEmpty(url)) {
            builder.param("imgs", url);
        }

        builder.execute();
    }

    @Override
    public void onClick(View v) {
        // One debounce covers both buttons. With a click accepted at time t, a click at t+600 ms
        // is ignored and one at t+1200 ms is accepted; the first click always passes because
        // lastClickTime starts at 0.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime > 1000L) {
            lastClickTime = clickTime;
        } else {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_submit: {
                ArrayList<CustomGalleryBean> tmpList = galleryAdapter.getSelectedList();
                // At least one media item is required; the two toasts differ only by whether text
                // was typed.
                if (tmpList == null || tmpList.size() <= 0) {
                    Editable editable = contentEdit.getText();
                    if (editable == null || StringUtils.isEmpty(editable.toString().trim())) {
                        ToastUtils.show("请导入图片或视频呦~");
                    } else {
                        ToastUtils.show("至少选择一个视频或一张图片哟~");
                    }
                } else {
                    // Checked before the upload dialog is created, so nothing starts without a
                    // connection.
                    if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
                        ToastUtils.show(getString(R.string.no_network));
                        return;
                    }

                    UploadProgressDialog uploadProgressDialog = new UploadProgressDialog();
                    uploadProgressDialog.setListener(new UploadProgressDialog.UploadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String urlString) {
                            submitPost(urlString);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                    // The list is passed after show; the dialog's onSuccess then hands the
                    // uploaded URL string to submitPost.
                    uploadProgressDialog.show(getSupportFragmentManager(), "show_upload_progress");
                    uploadProgressDialog.setData(tmpList);
                }
            }
            break;
            case R.id.close_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result only shows a toast and does not reach the base class.
        if (resultCode == RESULT_CANCELED) {
            ToastUtils.show("取消");
        } else {
            switch (requestCode) {
                case 12232: {
                    if (data != null) {
                        // The full list under all replaces the adapter's data rather than being
                        // appended to it.
                        ArrayList<CustomGalleryBean> selectedList = data.getParcelableArrayListExtra("all");
                        if (galleryAdapter != null) {
                            galleryAdapter.setData(selectedList);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PostPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showMediaPermissionDenied() {
        ToastUtils.show("缺少外部存储空间读写权限，无法读取媒体信息");
    }

    void showMediaPermissionWarning() {
        ToastUtils.show("缺少外部存储空间读写权限，无法读取媒体信息");
    }

    void openGallery() {
        // Both utilities are initialised here, after storage access has been requested, before the
        // gallery opens. The current selection is passed in so the gallery can start from it, and
        // 12232 matches the case in onActivityResult.
        AppConstants.init();
        NetworkUtils.init();
        CustomGalleryActivity.start(this, 9, 12232, galleryAdapter != null ? galleryAdapter.getSelectedList() : null);
    }

    void runTask(Task task) {
        task.run();
    }
}
