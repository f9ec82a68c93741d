/*
 * Single-video player for a JSVideo passed as the "info" extra. onCreate finds the views, reads
 * the URL, wires listeners and starts FixedVideoView playback through SimpleMediaController. The
 * listeners retry failed playback up to three times, fade out the cover once the video is
 * prepared, and show or hide the progress bar from buffering info. A full-screen toggle forces
 * landscape or portrait, then after ten seconds lets the sensor choose again.
 * onConfigurationChanged sets window flags, system UI and controller padding for each orientation,
 * and pause and resume save and restore the position.
 */
package im.weshine.gif.ui.activity.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.bean.JSVideo;
import im.weshine.gif.common.UiTask;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.custom.SimpleMediaController;
import im.weshine.gif.ui.custom.view.FixedVideoView;
import im.weshine.gif.utils.DensityUtils;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;

/**
 * 播放器Activity
 */
public class Player2Activity extends BaseActivity{
    private FixedVideoView videoView;
    private SimpleMediaController mediaController;
    private ProgressBar progressBar;
    /**
     * wasFullscreen records whether the window already had FLAG_FULLSCREEN after setContentView,
     * so portrait can return to that state; hasNavigationBar decides whether the navigation bar is
     * hidden in landscape.
     */
    private boolean wasFullscreen,hasNavigationBar;
    /**
     * Saved from the controller in onPause and sought to in onResume; it is 0 on the first resume.
     */
    private int resumePosition;
    private String videoUrl;
    private boolean wasPlaying = true;
    /**
     * Counts consecutive retries after playback errors; it goes back to 0 once the limit is
     * passed.
     */
    private int retryCount = 0;
    private ImageView coverImage;
    private AlphaAnimation fadeAnimation;
    /**
     * Last orientation handled by onConfigurationChanged; it starts at 0, which matches no real
     * orientation, so the first change is always applied.
     */
    private int orientation;
    private View rootContainer;

    /**
     * 播放视频
     * @param context 上下文
     * @param video 视频对象
     */
    public static void start(Context context, JSVideo video){
        Intent intent = new Intent(context, Player2Activity.class);
        intent.putExtra("info",video);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 19 sets the fullscreen flag in code; on other versions the flag comes from the
        // window as set up, and wasFullscreen reads it either way.
        if(Build.VERSION.SDK_INT == 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_player2);
        wasFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        initViews();
        initData();
        initListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        rootContainer = findViewById(R.id.root_container);
        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.media_controller);
        progressBar = findViewById(R.id.progress_bar);
        coverImage = findViewById(R.id.cover_image);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        Intent intent = getIntent();
        // With no "info" extra, videoUrl stays null and playback is never started, although the
        // controller still receives the null video.
        JSVideo video = (JSVideo) intent.getSerializableExtra("info");
        if(video!=null) {
            videoUrl = video.url;
        }
        mediaController.setData(video);
        hasNavigationBar = DensityUtils.hasNavigationBar(this);
    }

    /**
     * 初始化监听器
     */
    private void initListeners(){
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true consumes the error; returning false lets VideoView's own error
                // handling run.
                boolean handled = true;
                progressBar.setVisibility(View.GONE);
                // Without a network a toast is shown and the error is consumed, with no retry and
                // the counter left unchanged.
                if(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE){
                    ToastUtils.show("网络未连接");
                }else {
                    int current = mediaController.getCurrent();
                    // Errors with a count of 0, 1 and 2 retry, which is three retries; the fourth
                    // sees 3, resets the count to 0 and gives up.
                    if (retryCount++ < 3) {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        videoView.start();
                        // Seeking to the controller's last position lets the retry continue from
                        // where it failed.
                        videoView.seekTo(current);
                    } else {
                        retryCount = 0;
                        handled = false;
                    }
                }
                return handled;
            }
        });
        mediaController.setOnFullScreenListener(new SimpleMediaController.FullScreenListener() {
            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                setFullScreen(isFullScreen);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaController.keepControllerShown();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // The view is sized from the real video dimensions reported once the media is
                // prepared.
                videoView.setVideoSize(videoWidth, videoHeight);
                videoView.requestFocus();
                if(coverImage != null && coverImage.getVisibility() == View.VISIBLE) {
                    // The fade is built once and reused on later prepares, keeping the one
                    // listener.
                    if (fadeAnimation == null) {
                        fadeAnimation = new AlphaAnimation(1f, 0f);
                        fadeAnimation.setDuration(400);
                        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding the cover when the fade ends keeps it from showing again
                                // at full alpha.
                                coverImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    coverImage.startAnimation(fadeAnimation);
                }
            }
        });

        // The progress bar shows until the info callbacks below or an error hide it.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        //开始渲染视频的第一帧画面，显示出来
                    case -110:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //开始缓冲
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //缓冲结束
                        progressBar.setVisibility(View.GONE);
                        break;
                }
                // Returning false leaves the info event unconsumed.
                return false;
            }
        });
        int networkType = NetworkUtils.getNetworkType();
        // The cover is shown only when the network type is neither none nor Wi-Fi.
        if(NetworkUtils.NETWORK_WIFI != networkType && networkType != NetworkUtils.NETWORK_NONE) {
            coverImage.setVisibility(View.VISIBLE);
        }
        // The controller must have the video view before startPlayback, which calls the
        // controller.
        mediaController.setMediaPlayer(videoView);
        if (!TextUtils.isEmpty(videoUrl)){
            startPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // In landscape, back only leaves full screen and is reported as handled, so the screen
        // stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && orientation == Configuration.ORIENTATION_LANDSCAPE){
            setFullScreen(false);
        }else if(!mediaController.onKeyDown(keyCode,event)){
            handled = super.onKeyDown(keyCode,event);
        }
        return handled;
    }

    /**
     * 设置全屏
     */
    private void setFullScreen(boolean isFullScreen) {
        if(isFullScreen){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Every toggle posts its own task, which after 10000 ms hands orientation back to the
        // sensor, so the forced orientation lasts at most ten seconds.
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            protected void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        },10000);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        videoView.setVideoURI(Uri.parse(videoUrl));
        wasPlaying = true;
        mediaController.startPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoView != null) {
            // Playback restarts through the controller at the saved position on every resume.
            videoView.seekTo(resumePosition);
            mediaController.startPlayback();
        }
        MobclickAgent.onPageStart("video_detail");
    }

    @Override
    public void onPause() {
        if(videoView != null && videoView.isPlaying()){
            wasPlaying = true;
            videoView.pause();
        }else{
            wasPlaying = false;
        }
        if(mediaController!=null) {
            // The position comes from the controller, the same source the error retry uses.
            resumePosition = mediaController.getCurrent();
        }
        MobclickAgent.onPageEnd("video_detail");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(videoView != null){
            // Playback is stopped before the controller is reset.
            videoView.stopPlayback();
        }
        if(mediaController!=null) {
            mediaController.reset();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller sees a touch only when the activity's own handling returns false.
        return super.onTouchEvent(event) || mediaController.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A change that keeps the same orientation skips all window changes.
        if (orientation == newConfig.orientation) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        orientation = newConfig.orientation;
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the fullscreen state from creation: cleared when the window was
            // not fullscreen, added again when it was.
            if (!wasFullscreen) {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Clearing FLAG_LAYOUT_NO_LIMITS makes the layout fit inside the system bars again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (hasNavigationBar) {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, hence the version
                // check.
                if(Build.VERSION.SDK_INT>18){
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            }
            mediaController.setPadding(0, 0, 0, 0);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!wasFullscreen) {
                // Landscape is always fullscreen; a window that was already fullscreen needs no
                // change.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (hasNavigationBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if(Build.VERSION.SDK_INT>18){
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            }
            // With FLAG_LAYOUT_NO_LIMITS the content runs under the system bars, so the controller
            // is padded by the status bar height at the top and the navigation bar height on the
            // right.
            mediaController.setPadding(0,DensityUtils.getStatusBarHeight(this),DensityUtils.getNavigationBarHeight(this),0);
        }
        // The system UI flags built above are applied in a single call for either orientation.
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The audio service is fetched through the application context, so the AudioManager this
        // activity gets does not hold the activity itself; every other service comes from the
        // normal base context.
        super.attachBaseContext(new ContextWrapper(newBase){
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }
}
