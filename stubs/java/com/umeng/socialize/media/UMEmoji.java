package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for umeng share's animated emoji (a GIF to send to WeChat). */
public class UMEmoji extends UMImage {
    public UMEmoji(Context context, String url) {
        super(context, url);
    }
}
