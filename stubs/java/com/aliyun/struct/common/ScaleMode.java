package com.aliyun.struct.common;

/** Stand-in for the video SDK's scale modes: letter-box (LB) or crop to fill (PS). */
public enum ScaleMode {
    LB, PS
}
