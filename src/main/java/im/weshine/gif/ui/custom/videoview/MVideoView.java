/*
 * Plays one video URI into a TextureView through a MediaPlayer, and only opens or starts it when
 * the network type or an app-wide mobile-data flag allows. setVideoURI stores the URI and opens a
 * player only when data use is allowed and the surface exists; otherwise the surface listener
 * opens it once the texture arrives. start() asks for confirmation on metered networks, then
 * startPlayback either starts a prepared player or records targetState 3 so that onPrepared starts
 * it. The callbacks share currentState and targetState, which use 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed and -1 error. Audio focus is taken when playback starts and
 * given up whenever the player is released.
 */
package im.weshine.gif.ui.custom.videoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;

import im.weshine.gif.GifApplication;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.dialog.TipsDialog;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ToastUtils;

import java.io.IOException;

/**
 * 使用TextureView实现视频播放，
 * 在播放的时候指定了音频
 * 指定了一些监听器
 */

public class MVideoView extends TextureView {

    /**
     * Last URI passed to setVideoURI, kept even when opening is deferred so that start() can open
     * it after confirmation.
     */
    private Uri                                videoUri;
    private Surface                            surface;
    /**
     * Context handed to the constructor; getContext() returns the application instance instead,
     * and start() checks this one for a BaseActivity to host the dialog.
     */
    private Context                            context;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * State the player has reached, using the codes above; isInPlaybackState accepts 2 to 5.
     */
    private int                                currentState;
    /**
     * State that callers asked for; onPrepared starts playback when it is 3, so a start() made
     * before preparation ends still takes effect.
     */
    private int                                targetState;
    private MediaPlayer                        mediaPlayer;
    /**
     * Stays 0 until a session is known; once set, each newly opened player joins that same
     * session.
     */
    private int                                audioSessionId;
    private CompletionListener                 completionListener;
    private ErrorListener                      errorListener;
    private InfoListener                       infoListener;
    private PreparedListener                   preparedListener;
    private int                                videoWidth;
    private int                                videoHeight;
    /**
     * Prevents repeated starts from requesting focus again; cleared when focus is abandoned.
     */
    private boolean                            audioFocusRequested = false;
    /**
     * 0 keeps the measure spec size, 1 scales to cover the spec and 2 scales to fit inside it; see
     * onMeasure.
     */
    private int                                scaleType           = 0;
    /**
     * Whether the last setVideoURI found data use allowed, meaning the URI was opened; start()
     * reopens it when this is false.
     */
    private boolean mobileDataAllowed = false;
    /**
     * Created on the first metered start() and reused afterwards, so its listener is set up only
     * once.
     */
    private TipsDialog tipsDialog;

    public MVideoView(Context context) {
        // The view itself is built on the application instance, so getContext() returns it for
        // system services and the data source, while init receives the given context.
        super(GifApplication.getInstance());
        init(context);
    }

    public MVideoView(Context context, AttributeSet attrs) {
        super(GifApplication.getInstance(), attrs);
        init(context);
    }

    public MVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(GifApplication.getInstance(), attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(GifApplication.getInstance(), attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        currentState = 0;
        targetState = 0;
        // Adjusts volume instead of pausing: gain restores full volume, permanent or transient
        // loss mutes, and a duckable loss lowers it to 0.3; other codes change nothing.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0f, 0f);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0f, 0f);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0.3f, 0.3f);
                        }
                        break;
                }
            }
        };
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface for the player; if a URI was set before the
                // texture existed, this is where it gets opened.
                MVideoView.this.surface = new Surface(surface);
                if (videoUri != null) {
                    openVideoIfReady();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The surface is cleared before release so a later openVideoIfReady cannot attach
                // a dead surface. The Surface is released after the player, and returning true
                // lets the view release the SurfaceTexture; a new one arrives when it shows again.
                Surface old = MVideoView.this.surface;
                MVideoView.this.surface = null;
                releasePlayer(true);
                if (old != null) {
                    old.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }


    private void openVideoIfReady() {
        if (videoUri != null && surface != null) {
            // Passing false keeps targetState, so a start() requested before the surface existed
            // still runs after the new player prepares.
            releasePlayer(false);
            openVideo();
        }
    }

    public void clearVideoUri() {
        videoUri = null;
    }

    public void setVideoURI(Uri videoUri) {
        this.videoUri = videoUri;
        // Wi-Fi is treated as the unmetered case; on any other type, without global permission,
        // the URI is only stored and nothing opens until the user confirms in start().
        if (AppConstants.mobileDataAllowed || NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_WIFI) {
            mobileDataAllowed = true;
            if (this.videoUri != null && surface != null) {
                openVideoIfReady();
                requestLayout();
                invalidate();
            }
        } else {
            mobileDataAllowed = false;
        }
    }

    public void start() {
        // With no network only a toast is shown and targetState is left unchanged.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
            ToastUtils.show("网络异常，请检查网络设置");
        } else if (!(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_WIFI || AppConstants.mobileDataAllowed)) {
            // 非wifi且未允许使用流量
            if (tipsDialog == null) {
                // Built lazily on the first metered start and kept, so later calls show the same
                // dialog again.
                tipsDialog = new TipsDialog();
                tipsDialog.setContent("目前正使用数据流量，是否继续播放视频？");
                tipsDialog.setTitle("温馨提示");
                tipsDialog.setListener(new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {

                        // The flag is app-wide, so once it is confirmed, every later setVideoURI
                        // and start skips the prompt.
                        AppConstants.mobileDataAllowed = true;
                        if (!mobileDataAllowed) {
                            // If the URI was stored without opening, setVideoURI now opens the
                            // player because the global flag is set; buffering start is reported
                            // because preparation has only just begun.
                            setVideoURI(videoUri);
                            // 进入缓冲状态，开始播放
                            if (infoListener != null) {
                                infoListener.onInfo2(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, -1);
                            }
                        }
                        // While the player is still preparing, this only records targetState 3,
                        // and onPrepared then starts playback.
                        startPlayback();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                });
            }
            // 弹出提示
            if (context instanceof BaseActivity) {
                // 通知缓冲结束
                if (infoListener != null) {
                    // Listeners get buffering end before the prompt appears, and get buffering
                    // start again only when a confirmation opens the player.
                    infoListener.onInfo2(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, -1);
                }
                // The dialog appears only when the constructor context is a BaseActivity;
                // otherwise nothing is shown and targetState stays unchanged.
                tipsDialog.show(((BaseActivity) context).getSupportFragmentManager(), "tips_dialog");
            }
        } else {
            // Reached on Wi-Fi or when the global flag is set; a URI stored while data use was
            // blocked is opened here before playback is requested.
            if (!mobileDataAllowed && videoUri != null) {
                setVideoURI(videoUri);
            }
            startPlayback();
        }
    }

    private void startPlayback() {
        // Example: called right after opening, currentState is 1, so nothing starts yet;
        // targetState becomes 3 and onPrepared calls start() again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
            requestAudioFocus();
        }
        targetState = 3;
    }

    private void requestAudioFocus() {
        if (!audioFocusRequested) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Focus is requested for the music stream, which is the stream openVideo sets on
                // the player.
                am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            audioFocusRequested = true;
        }
    }

    /**
     * Passing false keeps a pending target across a reopen, while true also forgets it. With no
     * player, nothing happens, and that includes not abandoning focus.
     */
    private void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (cleartargetstate) {
                targetState = 0;
            }

            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
                audioFocusRequested = false;
            }

        }
    }

    public void pause() {
        // A pause before preparation only sets targetState 4, which cancels a pending start
        // because onPrepared checks for 3.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = 4;
        }
        targetState = 4;// 暂停状态
    }

    private boolean isInPlaybackState() {
        // True for players that are prepared, playing, paused or completed; while idle, preparing
        // or in error, start, pause and media keys leave the player alone.
        return (mediaPlayer != null && currentState != -1
                && currentState != 0 && currentState != 1);
    }

    /**
     * Unlike releasePlayer, this calls stop instead of reset and always clears targetState.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;

            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
                audioFocusRequested = false;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases the player and audio focus and clears targetState, but
        // videoUri is kept.
        stopPlayback();
    }

    public int getAudioSessionId() {
        // If no session exists yet, a throwaway player is created only to obtain an id; the id is
        // cached and openVideo assigns it to the next player.
        if (audioSessionId == 0) {
            MediaPlayer foo = new MediaPlayer();
            audioSessionId = foo.getAudioSessionId();
            foo.release();
        }
        return audioSessionId;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until onPrepared supplies a video size, the getDefaultSize results stand and no scaling
        // applies.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            width = widthSpecSize;
            height = heightSpecSize;
            // Both cases compare aspect ratios by cross-multiplying. Example, a 1920x1080 video in
            // a 1000x1000 spec: 1920*1000 > 1080*1000, so case 2 keeps width 1000 and sets height
            // 1080*1000/1920 = 562 to fit inside, while case 1 keeps height 1000 and sets width
            // 1920*1000/1080 = 1777 to cover; equal ratios keep the spec size.
            switch (scaleType) {
                case 2:
                    if (videoWidth * height < videoHeight * width)
                        width = videoWidth * height / videoHeight;
                    else if (videoWidth * height > videoHeight * width)
                        height = videoHeight * width / videoWidth;
                    break;
                case 1:
                    if (videoWidth * height < videoHeight * width) {
                        height = videoHeight * width / videoWidth;
                    } else if (videoWidth * height > videoHeight * width) {
                        width = videoWidth * height / videoHeight;
                    }
                    break;
                default:
                    break;
            }
        }
        setMeasuredDimension(width, height);
    }

    public long getCurrentPosition() {
        // Returns 0 when no player exists, for example after a release.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    private void openVideo() {
        // openVideo is only called from openVideoIfReady, which releases any previous player
        // first.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion sets both states to 5, which still counts as a playback state, so a
                // later start() restarts the same player.
                currentState = 5;
                targetState = 5;
                if (completionListener != null) {
                    completionListener.onCompletion2(mp);
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video size is read here, and a relayout is requested only when a scale mode
                // uses it, because mode 0 keeps the spec size.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (videoHeight > 0 && videoWidth > 0 && scaleType != 0) {
                    requestLayout();
                }
                currentState = 2;
                if (preparedListener != null) {
                    preparedListener.onPrepared2(mp);
                }
                // A start requested while the player was preparing runs now; start() checks the
                // network again, so on a metered network without permission it prompts instead.
                if (targetState == 3) {
                    start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                currentState = -1;
                // On error the target becomes -1 as well, so no pending start fires later;
                // returning true keeps MediaPlayer from calling onCompletion over the error state.
                targetState = currentState;
                if (errorListener != null) {
                    errorListener.onError2(mp, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo2(mp, what, extra);
                }
                return false;
            }
        });

        // Stream type, screen-on and audio session are all set before the data source.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // The first player stores its session id, and later players reuse it so the audio session
        // stays the same across reopens.
        if (audioSessionId != 0) {
            mediaPlayer.setAudioSessionId(audioSessionId);
        } else {
            audioSessionId = mediaPlayer.getAudioSessionId();
        }
        // surface is non-null here because openVideoIfReady checks it.
        mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(getContext(), videoUri, null);
            // State 1 is set before prepareAsync returns; the prepared or error callback then
            // moves the state on.
            currentState = 1;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only an IOException is caught here; listeners receive MEDIA_ERROR_UNKNOWN with extra
            // 0, the same way they hear of a player error.
            currentState = -1;
            targetState = currentState;
            if (errorListener != null) {
                errorListener.onError2(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            e.printStackTrace();
        }
    }

    private void handleUnhandledKey() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are passed on untouched so the system keeps handling
        // them.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        // Media keys act only once a player is prepared; before that, and for keys without a case
        // here, the event goes to super.
        if (isInPlaybackState() && isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    // start() here goes through the same network check as any other start.
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                }
                return true;
            } else {
                handleUnhandledKey();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These interfaces pass on the MediaPlayer callbacks; this view ignores the values returned by
     * onError2 and onInfo2.
     */
    public interface CompletionListener {
        void onCompletion2(MediaPlayer mediaPlayer);
    }


    public interface ErrorListener {
        boolean onError2(MediaPlayer mp, int what, int extra);
    }

    public interface InfoListener {
        boolean onInfo2(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface PreparedListener {
        void onPrepared2(MediaPlayer mediaPlayer);
    }
}
