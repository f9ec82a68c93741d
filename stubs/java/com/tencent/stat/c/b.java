package com.tencent.stat.c;

import android.content.Context;

/**
 * Stand-in for the MTA SDK's helper that GifApplication calls by its shipped name
 * {@code com.tencent.stat.c.b.a(context, appKey, channel)}: it records the key and channel.
 */
public class b {
    private static String appKey;
    private static String channel;

    public static void a(Context context, String key, String installChannel) {
        appKey = key;
        channel = installChannel;
    }
}
