package com.aliyun.qupai.editor;

/** Stand-in for the editor player's playback callback. */
public interface OnPlayCallback {
    void onSeekDone();

    void onPlayStarted();

    void onError(int code);

    void onPlayCompleted();

    int onTextureIDCallback(int textureId, int width, int height);
}
