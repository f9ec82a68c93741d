package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Stand-in for umeng share's entry point: results of the share apps come back through it. */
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
}
