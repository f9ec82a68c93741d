package com.aliyun.common.project;

/** Stand-in for the video SDK's caption frame description: position and size, as fractions. */
public class DynamicImage {
    public float x;
    public float y;
    public float w;
    public float h;
}
