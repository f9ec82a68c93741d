package com.aliyun.recorder.supply;

import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;

/** Stand-in for the video SDK's camera recorder. */
public interface AliyunIRecorder {
    int getCameraCount();

    void setDisplayView(GLSurfaceView view);

    void setOnFrameCallback(OnFrameCallBack callback);

    AliyunIClipManager getClipManager();

    void setMediaInfo(MediaInfo info);

    void setRotation(int rotation);

    void setFaceTrackInternalModelPath(String path);

    void needFaceTrackInternal(boolean need);

    void setFaceTrackInternalMaxFaceCount(int count);

    void setCamera(CameraType type);

    void setGop(int gop);

    void setVideoBitrate(int bitrate);

    void setVideoQuality(VideoQuality quality);

    void setRecordCallback(RecordCallback callback);

    void setBeautyStatus(boolean on);

    void setBeautyLevel(int level);

    void setExposureCompensationRatio(float ratio);

    void setFocusMode(int mode);

    void setFocus(float x, float y);

    void startPreview();

    void stopPreview();

    void applyFilter(EffectFilter filter);

    int switchCamera();

    void addPaster(EffectPaster paster);

    void removePaster(EffectPaster paster);

    void setZoom(float zoom);

    void setOutputPath(String path);

    void setRate(float rate);

    void setMute(boolean mute);

    void setMusic(String path, int start, int duration);

    void startRecording();

    void stopRecording();

    void cancelRecording();

    Uri finishRecordingForEdit();

    void destroy();
}
