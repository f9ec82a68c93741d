package com.aliyun.recorder;

import android.content.Context;

import com.aliyun.recorder.supply.AliyunIRecorder;

/**
 * Stand-in for the video SDK's recorder factory (a camera and a renderer: not rebuilt). The
 * recorder it gives has no camera image; it records real video part files of solid frames, as
 * long as each recording lasts, so that the app's recording, parts and editing run.
 */
public class AliyunRecorderCreator {
    private static Recorder instance;

    public static synchronized AliyunIRecorder getRecorderInstance(Context context) {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    public static synchronized void destroyRecorderInstance() {
        instance = null;
    }
}
