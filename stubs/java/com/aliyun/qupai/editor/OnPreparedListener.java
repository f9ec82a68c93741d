package com.aliyun.qupai.editor;

/** Stand-in for the editor player's ready callback. */
public interface OnPreparedListener {
    void onPrepared();
}
