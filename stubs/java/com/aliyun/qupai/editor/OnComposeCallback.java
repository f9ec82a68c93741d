package com.aliyun.qupai.editor;

/** Stand-in for the editor's compose callback. */
public interface OnComposeCallback {
    void onComplete();

    void onProgress(int progress);

    void onError(int code);

    void onCancel();
}
