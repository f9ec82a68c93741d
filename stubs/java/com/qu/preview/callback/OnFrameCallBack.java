package com.qu.preview.callback;

import android.hardware.Camera;

import java.util.List;

/** Stand-in for the video SDK's camera frame callback. */
public interface OnFrameCallBack {
    void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info);

    Camera.Size onChoosePreviewSize(List<Camera.Size> supported, Camera.Size preferred);

    void openFailed();
}
