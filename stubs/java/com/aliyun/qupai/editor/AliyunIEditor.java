package com.aliyun.qupai.editor;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.aliyun.common.project.TailWatermark;
import com.aliyun.struct.effect.EffectBean;
import com.aliyun.struct.effect.EffectCaption;

/** Stand-in for the video SDK's editor. */
public interface AliyunIEditor {
    void init(SurfaceView view);

    AliyunPasterManager createPasterManager();

    AliyunIPlayer createAliyunPlayer();

    void applyMusic(EffectBean music);

    void applyMusicMixWeight(int weight);

    void applyWaterMark(String path, float sizeX, float sizeY, float posX, float posY);

    PasterRender getPasterRender();

    Exporter getExporter();

    void onResume();

    void onPause();

    void onDestroy();

    interface PasterRender {
        void addCaptionPaster(Bitmap bitmap, EffectCaption caption);

        void removePaster(EffectCaption caption);
    }

    interface Exporter {
        void startCompose(String outputPath, OnComposeCallback callback);

        void setTailWatermark(TailWatermark watermark);

        void cancel();
    }
}
