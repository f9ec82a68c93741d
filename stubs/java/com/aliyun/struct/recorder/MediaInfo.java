package com.aliyun.struct.recorder;

/** Stand-in for the video SDK's recording size. */
public class MediaInfo {
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private boolean hwAutoSize;

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    public void setHWAutoSize(boolean auto) {
        hwAutoSize = auto;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
