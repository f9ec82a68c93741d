/*
 * Records by timing, with no camera. startRecording notes the clock and posts a progress tick
 * every 100 ms on the main looper. stopRecording writes a part file of solid frames as long as the
 * elapsed time and reports it. finishRecordingForEdit writes a JSON project for the editor. Unlike
 * the SDK, which opens the camera and applies these settings, this recorder ignores the display
 * view, frame callback, beauty, focus, zoom, rotation, GOP, bitrate and quality settings.
 */
package com.aliyun.recorder;

import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The recorder stand-in behind {@link AliyunRecorderCreator}. */
class Recorder implements AliyunIRecorder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Clips clips = new Clips();
    private MediaInfo mediaInfo = new MediaInfo();
    private CameraType camera = CameraType.FRONT;
    private RecordCallback callback;
    private String outputPath;
    private String musicPath;
    private boolean mute;
    private float rate = 1f;
    private boolean previewing;
    private long recordingSince = -1;
    private final List<EffectPaster> pasters = new ArrayList<>();
    private EffectFilter filter;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (recordingSince < 0) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - recordingSince;
            if (clips.maxDuration > 0 && clips.getDuration() + elapsed >= clips.maxDuration) {
                stopRecording();
                if (callback != null) {
                    callback.onMaxDuration();
                }
                return;
            }
            if (callback != null) {
                callback.onProgress(elapsed);
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public int getCameraCount() {
        // A fixed two, where the SDK counts the device's cameras.
        return 2;
    }

    @Override
    public void setDisplayView(GLSurfaceView view) {
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack frameCallback) {
    }

    @Override
    public AliyunIClipManager getClipManager() {
        return clips;
    }

    @Override
    public void setMediaInfo(MediaInfo info) {
        mediaInfo = info;
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void setFaceTrackInternalModelPath(String path) {
    }

    @Override
    public void needFaceTrackInternal(boolean need) {
    }

    @Override
    public void setFaceTrackInternalMaxFaceCount(int count) {
    }

    @Override
    public void setCamera(CameraType type) {
        camera = type;
    }

    @Override
    public void setGop(int gop) {
    }

    @Override
    public void setVideoBitrate(int bitrate) {
    }

    @Override
    public void setVideoQuality(VideoQuality quality) {
    }

    @Override
    public void setRecordCallback(RecordCallback recordCallback) {
        callback = recordCallback;
    }

    @Override
    public void setBeautyStatus(boolean on) {
    }

    @Override
    public void setBeautyLevel(int level) {
    }

    @Override
    public void setExposureCompensationRatio(float ratio) {
    }

    @Override
    public void setFocusMode(int mode) {
    }

    @Override
    public void setFocus(float x, float y) {
    }

    @Override
    public void startPreview() {
        boolean first = !previewing;
        previewing = true;
        if (first && callback != null) {
            callback.onInitReady();
        }
    }

    @Override
    public void stopPreview() {
        previewing = false;
    }

    @Override
    public void applyFilter(EffectFilter effectFilter) {
        // Stored but never drawn into the part frames, unlike the SDK, which renders the filter
        // into the recording.
        filter = effectFilter;
    }

    @Override
    public int switchCamera() {
        camera = camera == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
        return camera.getType();
    }

    @Override
    public void addPaster(EffectPaster paster) {
        if (paster != null) {
            pasters.add(paster);
        }
    }

    @Override
    public void removePaster(EffectPaster paster) {
        pasters.remove(paster);
    }

    @Override
    public void setZoom(float zoom) {
    }

    @Override
    public void setOutputPath(String path) {
        outputPath = path;
    }

    @Override
    public void setRate(float recordRate) {
        rate = recordRate;
    }

    @Override
    public void setMute(boolean isMute) {
        mute = isMute;
    }

    @Override
    public void setMusic(String path, int start, int duration) {
        // Only the path is kept; start and duration are ignored, while the SDK plays that span of
        // the track.
        musicPath = path;
    }

    @Override
    public void startRecording() {
        if (recordingSince >= 0) {
            return;
        }
        // the parts already fill the maximum: no new part, reported later like the other callbacks
        if (clips.maxDuration > 0 && clips.getDuration() >= clips.maxDuration) {
            if (callback != null) {
                handler.post(callback::onMaxDuration);
            }
            return;
        }
        recordingSince = SystemClock.elapsedRealtime();
        handler.postDelayed(progress, 100);
    }

    /** Ends the recording: its part file is written and the clip is reported. */
    @Override
    public void stopRecording() {
        if (recordingSince < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - recordingSince;
        recordingSince = -1;
        handler.removeCallbacks(progress);
        String base = outputPath == null ? "record.mp4" : outputPath;
        File part = new File(base.replaceAll("\\.mp4$", "") + "_part" + (clips.parts.size() + 1) + ".mp4");
        try {
            PartWriter.write(part, mediaInfo, duration, camera.ordinal() * 4 + clips.parts.size());
            clips.add(part.getPath(), (int) duration);
            if (callback != null) {
                callback.onComplete(true, duration);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(-1);
            }
        }
    }

    @Override
    public void cancelRecording() {
        recordingSince = -1;
        handler.removeCallbacks(progress);
    }

    /** Writes the project the editor opens: the parts in order, the music and whether it is mute. */
    @Override
    public Uri finishRecordingForEdit() {
        File project = new File((outputPath == null ? "record.mp4" : outputPath).replaceAll("\\.mp4$", "") + ".json");
        try (FileWriter out = new FileWriter(project)) {
            JSONObject json = new JSONObject();
            json.put("parts", new JSONArray(clips.getVideoPathList()));
            json.put("durations", new JSONArray(clips.durations));
            json.put("music", musicPath == null ? JSONObject.NULL : musicPath);
            JSONArray stickers = new JSONArray();
            for (EffectPaster paster : pasters) {
                stickers.put(paster.getPath());
            }
            json.put("pasters", stickers);
            json.put("mute", mute);
            json.put("rate", (double) rate);
            json.put("width", mediaInfo.getVideoWidth());
            json.put("height", mediaInfo.getVideoHeight());
            out.write(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the project", e);
        }
        return Uri.fromFile(project);
    }

    @Override
    public void destroy() {
        cancelRecording();
        previewing = false;
    }

    /** The recorded parts and their durations. */
    static final class Clips implements AliyunIClipManager {
        final List<String> parts = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        int maxDuration;

        void add(String path, int duration) {
            parts.add(path);
            durations.add(duration);
        }

        @Override
        public int getDuration() {
            int total = 0;
            for (int duration : durations) {
                total += duration;
            }
            return total;
        }

        @Override
        public int getPartCount() {
            return parts.size();
        }

        @Override
        public void deletePart() {
            if (!parts.isEmpty()) {
                new File(parts.remove(parts.size() - 1)).delete();
                durations.remove(durations.size() - 1);
            }
        }

        @Override
        public void deleteAllPart() {
            while (!parts.isEmpty()) {
                deletePart();
            }
        }

        @Override
        public void setMaxDuration(int max) {
            maxDuration = max;
        }

        @Override
        public int getMaxDuration() {
            return maxDuration;
        }

        @Override
        public List<String> getVideoPathList() {
            return new ArrayList<>(parts);
        }
    }
}
