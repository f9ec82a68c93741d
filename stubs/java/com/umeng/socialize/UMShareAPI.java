package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for umeng share's entry point (sign-in services are not rebuilt): results of the share
 * apps come back through it, and signing in with a platform answers that platform's account on
 * this device.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The platform's account: its open id, name and avatar. */
    public void getPlatformInfo(android.app.Activity activity, com.umeng.socialize.bean.SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        java.util.Map<String, String> data = new java.util.HashMap<>();
        // This is a fixed id per platform name, not the account umeng's sign-in returns.
        data.put("uid", "device-" + platform.name().toLowerCase(java.util.Locale.ROOT));
        data.put("name", platform.name().toLowerCase(java.util.Locale.ROOT) + "用户");
        data.put("iconurl", "");
        listener.onComplete(platform, 2, data);
    }
}
