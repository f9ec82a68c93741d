package com.aliyun.struct.common;

/** Stand-in for the video SDK's quality levels. */
public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
