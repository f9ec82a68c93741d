package im.weshine.gif.ui.activity.videoedit;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.weshine.gif.bean.Post;

/**
 * The dialog shown over the rank screen when a new video post was published.
 */
public class VideoEditActivity extends DialogFragment {
    private static final String KEY_POST = "post";

    public static VideoEditActivity newInstance(Post post) {
        VideoEditActivity dialog = new VideoEditActivity();
        Bundle args = new Bundle();
        args.putParcelable(KEY_POST, post);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Post post = getArguments().getParcelable(KEY_POST);
        return new AlertDialog.Builder(requireContext())
                .setTitle("发布成功")
                .setMessage(post == null ? "" : post.getContent())
                .setPositiveButton("确定", null)
                .create();
    }
}
