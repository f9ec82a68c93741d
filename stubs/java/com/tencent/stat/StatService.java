package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Stand-in for the Tencent MTA statistics service (an analytics service, not rebuilt): it sends
 * nothing.
 */
public class StatService {
    private static String appKey;

    public static boolean startStatService(Context context, String key, String sdkVersion) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("MTA app key is missing");
        }
        appKey = key;
        return true;
    }

    /**
     * Registers no callbacks here, so no page is tracked automatically as MTA does.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
    }

    public static void reportCustomProperty(Context context, JSONObject properties) {
    }

    public static void trackBeginPage(Context context, String page) {
    }

    public static void trackEndPage(Context context, String page) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
