package com.aliyun.qupai.editor;

import com.aliyun.common.media.ShareableBitmap;
import com.aliyun.struct.common.ScaleMode;

import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.List;

/** Stand-in for the video SDK's thumbnail reader: real frames of the video, as bitmaps. */
public class AliyunThumbnailFetcherFactory {

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new AliyunIThumbnailFetcher() {
            private String source;
            private List<Picture> frames;

            @Override
            public void addVideoSource(String path) {
                source = path;
                frames = null;
            }

            // The size, crop mode, scale mode and cache size are all ignored here, so each
            // thumbnail is a full-size video frame, whereas the SDK's fetcher returns thumbnails
            // at the requested size.
            @Override
            public void setParameters(int width, int height, CropMode cropMode, ScaleMode scaleMode, int cacheSize) {
            }

            private List<Picture> frames() throws Exception {
                if (frames == null) {
                    frames = Frames.read(new File(source));
                }
                return frames;
            }

            @Override
            public void requestThumbnailImage(long[] times, OnThumbnailCompletion completion) {
                try {
                    List<Picture> all = frames();
                    for (long time : times) {
                        int index = (int) Math.min(all.size() - 1, time * EditorImpl.FPS / 1000);
                        completion.onThumbnailReady(new ShareableBitmap(Frames.toBitmap(all.get(index))), time);
                    }
                } catch (Exception e) {
                    completion.onError(-1);
                }
            }

            @Override
            public long getTotalDuration() {
                try {
                    return frames().size() * 1000L / EditorImpl.FPS;
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public void release() {
                frames = null;
            }
        };
    }
}
