package com.aliyun.struct.effect;

/** Stand-in for a video SDK caption: its resource, frame on the video and time span. */
public class EffectCaption {
    public String path;
    public int x;
    public int y;
    public int width;
    public int height;
    public long start;
    public long end;

    public EffectCaption(String path) {
        this.path = path;
    }
}
