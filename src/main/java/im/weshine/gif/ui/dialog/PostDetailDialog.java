package im.weshine.gif.ui.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import im.weshine.gif.bean.Post;

/**
 * Shows a post that the app was opened with or that was just published.
 */
public class PostDetailDialog {
    private final AlertDialog dialog;

    public PostDetailDialog(Activity activity, Post post) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(post.getContent())
                .setPositiveButton("确定", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
