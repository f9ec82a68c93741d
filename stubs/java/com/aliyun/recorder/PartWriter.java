package com.aliyun.recorder;

import com.aliyun.struct.recorder.MediaInfo;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/** Writes a recorded part: an MP4 of solid frames at 10 frames a second, as long as the recording. */
final class PartWriter {
    static final int FPS = 10;

    private PartWriter() {
    }

    static void write(File file, MediaInfo info, long durationMs, int shade) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int width = Math.max(16, info.getVideoWidth() / 8) & ~1;
        int height = Math.max(16, info.getVideoHeight() / 8) & ~1;
        Picture frame = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = frame.getPlaneData(0);
        int[] color = {(shade * 53) % 200 + 28, (shade * 97) % 200 + 28, (shade * 151) % 200 + 28};
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (byte) (color[i % 3] - 128);
        }
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, FPS);
        long frames = Math.max(1, durationMs * FPS / 1000);
        for (long i = 0; i < frames; i++) {
            encoder.encodeNativeFrame(frame);
        }
        encoder.finish();
    }
}
