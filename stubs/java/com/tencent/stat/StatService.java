package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Tencent MTA statistics service (an analytics service, not rebuilt): it sends
 * nothing and keeps the events it is given in memory.
 */
public class StatService {
    private static String appKey;
    private static final List<String> events = new ArrayList<>();

    public static boolean startStatService(Context context, String key, String sdkVersion) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("MTA app key is missing");
        }
        appKey = key;
        return true;
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
    }

    public static void reportCustomProperty(Context context, JSONObject properties) {
        events.add("property:" + properties);
    }

    public static void trackBeginPage(Context context, String page) {
        events.add("begin:" + page);
    }

    public static void trackEndPage(Context context, String page) {
        events.add("end:" + page);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        events.add("event:" + eventId + properties);
    }

    public static List<String> getEvents() {
        return events;
    }
}
