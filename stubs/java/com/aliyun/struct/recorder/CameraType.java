package com.aliyun.struct.recorder;

/** Stand-in for the video SDK's cameras, with the camera id each stands for. */
public enum CameraType {
    FRONT(1), BACK(0);

    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
