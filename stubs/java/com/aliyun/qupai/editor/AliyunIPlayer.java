package com.aliyun.qupai.editor;

import com.aliyun.struct.common.VideoDisplayMode;

/** Stand-in for the editor's preview player. */
public interface AliyunIPlayer {
    int getRotation();

    void setOnPreparedListener(OnPreparedListener listener);

    void setDisplayMode(VideoDisplayMode mode);

    int getVideoWidth();

    int getVideoHeight();

    void setFillBackgroundColor(int color);

    boolean isPlaying();

    void start();

    void setOnPlayCallbackListener(OnPlayCallback callback);

    void resume();

    void pause();

    void stop();
}
