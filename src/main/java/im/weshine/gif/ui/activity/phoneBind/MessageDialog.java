package im.weshine.gif.ui.activity.phoneBind;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A short message in a dialog, closed by a tap outside it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
