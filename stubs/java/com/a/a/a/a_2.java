package com.a.a.a;

import android.content.Context;

/**
 * Stand-in for the app-monitor SDK that GifApplication starts as {@code a_2.a(context, config).b()}.
 * The SDK itself cannot be had here: this keeps the context and config and starts nothing.
 */
public class a_2 {
    private static a_2 started;
    private final Context context;
    private final Object config;

    private a_2(Context context, Object config) {
        this.context = context;
        this.config = config;
    }

    public static a_2 a(Context context, Object config) {
        return new a_2(context, config);
    }

    /** Starts monitoring: records this instance as the running one. */
    public void b() {
        started = this;
    }
}
