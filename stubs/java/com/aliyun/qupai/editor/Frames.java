package com.aliyun.qupai.editor;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reads the frames of a recorded part (the video SDK stand-in's files are MP4 of H.264). */
final class Frames {
    private Frames() {
    }

    static List<Picture> read(File file) throws Exception {
        List<Picture> frames = new ArrayList<>();
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
        Picture frame;
        while ((frame = grab.getNativeFrame()) != null) {
            frames.add(frame.cloneCropped());
        }
        return frames;
    }

    static Picture toRgb(Picture frame) {
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        Transform transform = ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB);
        transform.transform(frame, rgb);
        return rgb;
    }

    static Bitmap toBitmap(Picture frame) {
        Picture rgb = toRgb(frame);
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[rgb.getWidth() * rgb.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | ((data[i * 3] + 128) << 16) | ((data[i * 3 + 1] + 128) << 8) | (data[i * 3 + 2] + 128);
        }
        return Bitmap.createBitmap(pixels, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
