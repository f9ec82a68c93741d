package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for umeng push's notification click handler. A click is dispatched by the message's
 * after_open action, as the push SDK does: "go_app" opens the app.
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage message) {
        if (UMessage.GO_APP.equals(message.after_open)) {
            launchApp(context, message);
        } else {
            // go_url and go_activity also land here; umeng handles those itself.
            dealWithCustomAction(context, message);
        }
    }

    public void launchApp(Context context, UMessage message) {
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
