package com.aliyun.common.project;

/** Stand-in for the video SDK's closing watermark. */
public class TailWatermark {
    public String imgPath;
    public float sizeX;
    public float sizeY;
    public float posX;
    public float posY;
    public long duration;
}
