package com.aliyun.struct.effect;

/** Stand-in for a video SDK effect: the file it is read from (a music track). */
public class EffectBean {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
