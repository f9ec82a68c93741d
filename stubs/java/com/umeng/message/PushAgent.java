package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for umeng push (a push service, not rebuilt): registering hands back a device token
 * made here and aliases are kept in memory; no message arrives here, so the click handler the app
 * sets is never called.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private boolean debugMode;
    private boolean notificationOnForeground = true;
    private String deviceToken;
    private final java.util.Map<String, String> aliases = new java.util.HashMap<>();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void register(IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            // The token is random, made once per process; umeng's comes from its server.
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceToken);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void onAppStart() {
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed = alias != null && type.equals(aliases.remove(alias));
        callback.onMessage(removed, removed ? "ok" : "alias not found");
    }
}
