package im.weshine.gif.ui.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.gyf.immersionbar.ImmersionBar;

import im.weshine.gif.network.NetworkManager;

/**
 * Base of the app's screens: status bar colour, a loading dialog, and network changes.
 */
public class BaseActivity extends AppCompatActivity {
    /** The status bar and keyboard settings of this screen. */
    protected ImmersionBar immersionBar;
    private ProgressDialog loadingDialog;
    private boolean loadingCancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here; subclasses set it up.
        immersionBar = ImmersionBar.with(this);
        // Owned by this activity, so updates arrive only while it is started and stop when it is
        // destroyed. The current value is delivered on start.
        NetworkManager.getNetworkState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // A null would throw when unboxed to int.
                if (state != null) {
                    onNetworkStatusChanged(state);
                }
            }
        });
    }

    public void setStatusBarColor(@ColorRes int colorRes) {
        updateColor(ContextCompat.getColor(this, colorRes));
    }

    protected void updateColor(int color) {
        // Window.setStatusBarColor exists only from API 21; older versions keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    /** Called with the new network type (0 none, 1 Wi-Fi, 2 mobile) when it changes. */
    protected void onNetworkStatusChanged(int state) {
    }

    /** A page of the screen was selected. */
    public void onPageSelected(int page) {
    }

    public void setLoadingCancelable(boolean cancelable) {
        loadingCancelable = cancelable;
    }

    public void showLoading() {
        // One dialog per activity, made on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("请稍候…");
        }
        // Applied on every show, so a change made since the last show takes effect.
        loadingDialog.setCancelable(loadingCancelable);
        // A finishing activity gets no dialog.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing when no dialog is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
