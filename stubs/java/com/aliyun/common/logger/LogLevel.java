package com.aliyun.common.logger;

/** Stand-in for the video SDK's log levels. */
public enum LogLevel {
    FULL, NONE
}
