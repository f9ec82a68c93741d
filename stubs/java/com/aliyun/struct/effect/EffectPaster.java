package com.aliyun.struct.effect;

/** Stand-in for a video SDK face sticker: the folder it is read from. */
public class EffectPaster {
    private final String path;

    public EffectPaster(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
