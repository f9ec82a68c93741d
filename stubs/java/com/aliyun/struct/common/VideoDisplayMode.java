package com.aliyun.struct.common;

/** Stand-in for the video SDK's display modes. */
public enum VideoDisplayMode {
    SCALE, FILL
}
