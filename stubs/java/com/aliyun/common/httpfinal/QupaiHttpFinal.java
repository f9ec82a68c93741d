package com.aliyun.common.httpfinal;

/** Stand-in for the video SDK's HTTP set-up (the SDK is not served): it only records the call. */
public class QupaiHttpFinal {
    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();
    private boolean initialized;

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
        initialized = true;
    }
}
