package com.aliyun.struct.common;

import java.io.Serializable;

/** Stand-in for the video SDK's output settings. */
public class AliyunVideoParam implements Serializable {
    private int gop;
    private int bitrate;
    private int frameRate;
    private VideoQuality videoQuality;
    private ScaleMode scaleMode = ScaleMode.PS;
    private int outputWidth;
    private int outputHeight;

    public int getGop() {
        return gop;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(ScaleMode mode) {
        scaleMode = mode;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    public static class Builder {
        private final AliyunVideoParam param = new AliyunVideoParam();

        public Builder gop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder bitrate(int bitrate) {
            param.bitrate = bitrate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            param.frameRate = frameRate;
            return this;
        }

        public Builder videoQuality(VideoQuality quality) {
            param.videoQuality = quality;
            return this;
        }

        public AliyunVideoParam build() {
            return param;
        }
    }
}
