/*
 * The dialog builds an AlertDialog from a title and message set beforehand and forwards its two
 * buttons to an optional listener. The showing flag is set on show and cleared in onDismiss. While
 * it is set, a second show on the same instance returns without doing anything.
 */
package im.weshine.gif.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A question with confirm and cancel; a show while it is shown is left alone.
 */
public class TipsDialog extends DialogFragment {
    private String title;
    private String message;
    private TipsDialogListener listener;
    /**
     * The flag lives in this instance only, so two TipsDialog objects can still be shown at the
     * same time.
     */
    private boolean showing;

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        if (showing) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    /**
     * Read only in onCreateDialog, so a change after the dialog is built has no effect on it.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String message) {
        this.message = message;
    }

    public void setListener(TipsDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * An abstract class rather than an interface, so callers override only onConfirm; onCancel
     * does nothing by default.
     */
    public abstract static class TipsDialogListener {
        public abstract void onConfirm();

        public void onCancel() {
        }
    }
}
