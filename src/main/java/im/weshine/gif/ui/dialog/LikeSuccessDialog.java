/*
 * Shows a dark translucent label as the dialog's content and closes the dialog by itself.
 */
package im.weshine.gif.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short "liked" mark over the screen that closes itself.
 */
public class LikeSuccessDialog extends Dialog {

    public LikeSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setText("❤ 喜欢成功");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 32, 48, 32);
        setContentView(text);
        // Dismiss runs 1000 ms after the content is built, with no user input needed.
        text.postDelayed(this::dismiss, 1000);
    }
}
