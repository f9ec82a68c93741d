package com.aliyun.qupai.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.aliyun.common.project.TailWatermark;
import com.aliyun.struct.common.VideoDisplayMode;
import com.aliyun.struct.effect.EffectBean;
import com.aliyun.struct.effect.EffectCaption;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.Picture;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor stand-in (a renderer: not rebuilt): it opens the recorder's project, plays nothing
 * but reports playback, and composes by writing the recorded parts' frames, in order, into one
 * MP4. Music, captions and watermarks are kept but not drawn.
 */
public class EditorImpl implements AliyunIEditor {
    static final int FPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> parts = new ArrayList<>();
    private final List<EffectCaption> captions = new ArrayList<>();
    private int width;
    private int height;
    private EffectBean music;
    private int mixWeight = 100;
    private TailWatermark tailWatermark;
    private volatile boolean cancelled;
    private PlayerImpl player;

    public EditorImpl(android.net.Uri project) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(project.getPath()).toPath()), StandardCharsets.UTF_8));
            JSONArray list = json.getJSONArray("parts");
            for (int i = 0; i < list.length(); i++) {
                parts.add(list.getString(i));
            }
            width = json.optInt("width", 720);
            height = json.optInt("height", 1280);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot open project " + project, e);
        }
    }

    /**
     * Nothing is rendered into the given view; init only posts onPrepared to the main looper,
     * whereas the SDK's editor draws its preview into that view.
     */
    @Override
    public void init(SurfaceView view) {
        handler.post(() -> {
            if (player != null && player.prepared != null) {
                player.prepared.onPrepared();
            }
        });
    }

    @Override
    public AliyunPasterManager createPasterManager() {
        return new AliyunPasterManager();
    }

    @Override
    public AliyunIPlayer createAliyunPlayer() {
        player = new PlayerImpl();
        return player;
    }

    @Override
    public void applyMusic(EffectBean effect) {
        music = effect;
    }

    @Override
    public void applyMusicMixWeight(int weight) {
        mixWeight = weight;
    }

    /**
     * The watermark is dropped here, not even stored, while the SDK's editor draws it into the
     * video.
     */
    @Override
    public void applyWaterMark(String path, float sizeX, float sizeY, float posX, float posY) {
    }

    @Override
    public PasterRender getPasterRender() {
        return new PasterRender() {
            @Override
            public void addCaptionPaster(Bitmap bitmap, EffectCaption caption) {
                captions.add(caption);
            }

            @Override
            public void removePaster(EffectCaption caption) {
                captions.remove(caption);
            }
        };
    }

    @Override
    public Exporter getExporter() {
        return new Exporter() {
            @Override
            public void startCompose(final String outputPath, final OnComposeCallback callback) {
                cancelled = false;
                new Thread(() -> compose(outputPath, callback)).start();
            }

            @Override
            public void setTailWatermark(TailWatermark watermark) {
                tailWatermark = watermark;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };
    }

    private void compose(String outputPath, OnComposeCallback callback) {
        try {
            List<Picture> frames = new ArrayList<>();
            for (String part : parts) {
                frames.addAll(Frames.read(new File(part)));
            }
            File out = new File(outputPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(out, FPS);
            for (int i = 0; i < frames.size(); i++) {
                if (cancelled) {
                    handler.post(callback::onCancel);
                    return;
                }
                encoder.encodeNativeFrame(Frames.toRgb(frames.get(i)));
                final int progress = (i + 1) * 100 / frames.size();
                handler.post(() -> callback.onProgress(progress));
            }
            encoder.finish();
            handler.post(callback::onComplete);
        } catch (Exception e) {
            handler.post(() -> callback.onError(-1));
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        cancelled = true;
    }

    /** Reports playback as a player would; nothing is drawn. */
    private final class PlayerImpl implements AliyunIPlayer {
        OnPreparedListener prepared;
        OnPlayCallback playCallback;
        boolean started;
        boolean playing;

        @Override
        public int getRotation() {
            return 0;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            prepared = listener;
        }

        @Override
        public void setDisplayMode(VideoDisplayMode mode) {
        }

        @Override
        public int getVideoWidth() {
            return width;
        }

        @Override
        public int getVideoHeight() {
            return height;
        }

        @Override
        public void setFillBackgroundColor(int color) {
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void start() {
            started = true;
            playing = true;
            if (playCallback != null) {
                playCallback.onPlayStarted();
            }
        }

        @Override
        public void setOnPlayCallbackListener(OnPlayCallback callback) {
            playCallback = callback;
        }

        @Override
        public void resume() {
            playing = started;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void stop() {
            started = false;
            playing = false;
        }
    }
}
