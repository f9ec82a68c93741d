/*
 * The dialog offers three platforms in a list. Picking one asks UMShareAPI for that platform's
 * account info, and on completion the uid, name and avatar are posted to the login endpoint. A
 * successful reply stores the uid, token and user info in UserPreference, then tells the listener.
 * The listener's onCancel fires both for the cancel button and for a cancelled platform sign-in.
 * An error in either step only shows a toast.
 */
package im.weshine.gif.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.Login;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.utils.ToastUtils;

/**
 * Sign-in with WeChat, QQ or Weibo, then the app's login with that account; the user is stored.
 */
public class LoginDialog extends DialogFragment {
    /**
     * Kept parallel to NAMES: list row which picks PLATFORMS[which], so both arrays need the same
     * order and length.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
    private static final String[] NAMES = {"微信登录", "QQ登录", "微博登录"};
    private LoginDialogListener listener;

    public void setListener(LoginDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("登录")
                .setItems(NAMES, (dialog, which) -> signIn(PLATFORMS[which]))
                .setNegativeButton("取消", (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    private void signIn(SHARE_MEDIA platform) {
        // The callbacks run when the platform sign-in returns; the account map from onComplete is
        // passed on unchanged.
        UMShareAPI.get(requireContext()).getPlatformInfo(requireActivity(), platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                login(platform, data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.show("登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void login(SHARE_MEDIA platform, Map<String, String> account) {
        // The listener is read once here, so success is reported to whichever listener was set
        // when the request went out.
        final LoginDialogListener callback = listener;
        // Sends the platform as its enum name in lower case (QQ gives "qq") and the uid, name and
        // iconurl entries of the account map; Map.get yields null for any missing entry.
        new RequestBuilder<Login>()
                .url(new ApiRequest(ApiUrls.LOGIN).build())
                .method("POST")
                .param("platform", platform.name().toLowerCase(java.util.Locale.ROOT))
                .param("openid", account.get("uid"))
                .param("name", account.get("name"))
                .param("avatar", account.get("iconurl"))
                .type(new TypeToken<BaseBean<Login>>() {
                }.getType())
                .callback(new RequestBuilder.RequestCallback<Login>() {
                    @Override
                    public void onSuccess(Login login, BaseBean.Pagination pagination) {
                        // The session is saved before the listener is told, so onLoginSuccess can
                        // already read the logged-in user.
                        UserPreference.login(login.uid, login.token);
                        UserPreference.saveUserInfo(login.userInfo);
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed login ends here; the listener gets neither onLoginSuccess nor
                        // onCancel.
                        ToastUtils.show("登录失败：" + e.getMessage());
                    }
                })
                .execute();
    }

    public interface LoginDialogListener {
        void onLoginSuccess();

        void onCancel();
    }
}
