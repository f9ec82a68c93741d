package com.aliyun.qupai.editor;

import com.aliyun.common.media.ShareableBitmap;
import com.aliyun.struct.common.ScaleMode;

/** Stand-in for the video SDK's thumbnail reader. */
public interface AliyunIThumbnailFetcher {
    enum CropMode {
        Mediate
    }

    interface OnThumbnailCompletion {
        void onThumbnailReady(ShareableBitmap bitmap, long time);

        void onError(int code);
    }

    void addVideoSource(String path);

    void setParameters(int width, int height, CropMode cropMode, ScaleMode scaleMode, int cacheSize);

    void requestThumbnailImage(long[] times, OnThumbnailCompletion completion);

    long getTotalDuration();

    void release();
}
