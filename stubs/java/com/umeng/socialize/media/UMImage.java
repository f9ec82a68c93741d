package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for umeng share's image: the address of the image to share. */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
