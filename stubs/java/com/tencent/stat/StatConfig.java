package com.tencent.stat;

/** Stand-in for the Tencent MTA statistics settings (the SDK is not served): keeps what it is given. */
public class StatConfig {
    private static boolean debugEnable;
    private static boolean concurrentProcess;
    private static boolean autoExceptionCaught = true;
    private static String installChannel;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setEnableConcurrentProcess(boolean enable) {
        concurrentProcess = enable;
    }

    public static void setAutoExceptionCaught(boolean enable) {
        autoExceptionCaught = enable;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }
}
