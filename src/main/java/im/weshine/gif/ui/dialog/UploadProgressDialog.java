/*
 * setData clears earlier results, tells the listener it started and calls upload for index 0. Each
 * successful reply appends its url and calls upload for the next index, so requests run strictly
 * one at a time. finish dismisses the dialog and passes on the joined urls only when every image
 * succeeded. It calls onFinish in either case. The user cannot cancel the dialog built in
 * onCreateDialog.
 */
package im.weshine.gif.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.CustomGalleryBean;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.utils.ToastUtils;

/**
 * Uploads a post's images one after another, showing how many are done; then hands on their
 * addresses, joined by commas.
 */
public class UploadProgressDialog extends DialogFragment {
    private UploadListener listener;
    private AlertDialog dialog;
    /**
     * Filled in upload order, so the joined string follows the images' order.
     */
    private final List<String> urls = new ArrayList<>();

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        dialog = new AlertDialog.Builder(requireContext()).setMessage("正在上传…").create();
        return dialog;
    }

    /** Starts uploading the images. */
    public void setData(List<CustomGalleryBean> images) {
        urls.clear();
        if (listener != null) {
            listener.onStart();
        }
        // Copied so that changes to the caller's list during the uploads do not shift the indexes.
        upload(new ArrayList<>(images), 0);
    }

    private void upload(final List<CustomGalleryBean> images, final int index) {
        // Also covers an empty list: finish(true) runs at once and onSuccess gets an empty string.
        if (index == images.size()) {
            finish(true);
            return;
        }
        // dialog is null until onCreateDialog has run, for example when setData comes before the
        // fragment is shown; the progress text is then skipped.
        if (dialog != null) {
            // Shows 1-based progress, so "2/5" appears while the second of five images uploads.
            dialog.setMessage("正在上传 " + (index + 1) + "/" + images.size());
        }
        new RequestBuilder<UploadedFile>()
                .url(new ApiRequest(ApiUrls.IMAGE_UPLOAD).addCommonParams().build())
                .method("POST")
                .contentType("multipart/form-data")
                .param("file", images.get(index).sdcardPath)
                .type(new TypeToken<BaseBean<UploadedFile>>() {
                }.getType())
                .callback(new RequestBuilder.RequestCallback<UploadedFile>() {
                    @Override
                    public void onSuccess(UploadedFile file, BaseBean.Pagination pagination) {
                        urls.add(file.url);
                        upload(images, index + 1);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtils.show("上传失败：" + e.getMessage());
                        // The first failure stops the chain: later images are not sent and
                        // onSuccess is not called.
                        finish(false);
                    }
                })
                .execute();
    }

    private void finish(boolean success) {
        // getFragmentManager is null when the fragment is not attached, and dismissing is skipped
        // then; dismissAllowingStateLoss also works after state has been saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
        if (listener != null) {
            if (success) {
                listener.onSuccess(android.text.TextUtils.join(",", urls));
            }
            listener.onFinish();
        }
    }

    /** The server's answer for an uploaded file. */
    static class UploadedFile {
        String url;
    }

    public interface UploadListener {
        void onStart();

        void onSuccess(String urlString);

        void onFinish();
    }
}
