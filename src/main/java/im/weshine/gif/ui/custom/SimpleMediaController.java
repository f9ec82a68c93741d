/*
 * A video control overlay that drives a MediaController.MediaPlayerControl handed in through
 * setMediaPlayer, with a play/pause button, a seek bar that also shows buffered progress, elapsed
 * and total time labels, and back, full-screen and share buttons. One Handler runs three message
 * kinds that share this view's state and re-post themselves: 222 updates the elapsed time and play
 * icon every second, 3333 polls the duration and buffer percentage every second until buffering
 * nearly covers the clip, and 111 fades the controls out. Almost every action returns early
 * without a player, and setData must supply the video before the share button is used. Full screen
 * follows landscape orientation and is requested through FullScreenListener, and hiding or showing
 * the controls in full screen also enters or leaves immersive mode.
 */
package im.weshine.gif.ui.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import im.weshine.gif.R;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.bean.JSVideo;
import im.weshine.gif.ui.dialog.ShareDialog;
import im.weshine.gif.utils.TimeUtils;

import java.util.ArrayList;

public class SimpleMediaController extends FrameLayout {

    /**
     * Set only through setMediaPlayer, which ignores null, so once a player is assigned it stays
     * until another one replaces it.
     */
    private MediaController.MediaPlayerControl mediaPlayer;
    private View controlView;
    private ImageView playPauseButton;
    private RelativeLayout controlBar;
    private TextView currentTimeText, totalTimeText;
    private ImageView backButton, fullScreenButton;
    private SeekBar seekBar;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    /**
     * Kept from init and used for drawables and for building the share dialog.
     */
    private Context context;

    /**
     * Tracks which icon the play/pause button shows, and is changed together with that icon; the
     * share button copies it into resumeAfterShare.
     */
    private boolean playing = false;
    /**
     * Last position in milliseconds read by the 222 tick or refreshProgress, clamped to duration
     * by the tick; getCurrent returns this cached value.
     */
    private int currentPosition = 0;
    /**
     * Time of the last accepted button click, used by clickListener to drop clicks that arrive
     * within 1000 ms of it.
     */
    private long lastClickTime;

    private JSVideo video;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * view, so every message below runs on that thread, where views may be touched. Each loop runs
     * only while its own case keeps re-posting it.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 222:
                    // With no player the tick only switches the icon back to play, and it does not
                    // re-post itself.
                    if (mediaPlayer == null) {
                        if (playing) {
                            playing = false;
                            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                        }
                        break;
                    }
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Clamping is needed because refreshProgress trims 400 ms off duration, so the
                    // player can report a later position: with a duration of 59600 a position of
                    // 59800 becomes 59600.
                    currentPosition = currentPosition > duration ? duration : currentPosition;

                    currentTimeText.setText(TimeUtils.format(currentPosition < 0 ? 0 : currentPosition, "mm:ss"));
                    // Seek bar units are whole seconds, matching setMax(duration / 1000).
                    seekBar.setProgress(currentPosition / 1000);

                    // The tick re-posts itself only while playing and before the end. Otherwise
                    // the loop stops here until startPlayback, refreshProgress, scheduleUpdates or
                    // the end of a seek drag posts it again.
                    if (currentPosition < duration && mediaPlayer.isPlaying()) {
                        if (!playing) {
                            playing = true;
                            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                        }
                        messageHandler.sendEmptyMessageDelayed(222, 1000);
                    } else {
                        playing = false;
                        // Picks the replay icon when playback stopped near the end. With a
                        // duration of 60000 and a position of 59300, 59300 + 800 = 60100 >= 60000,
                        // so replay is shown. Nonzero positions of 200 or less also pick replay. A
                        // position of exactly 0, or a stop anywhere else, gets the play icon.
                        if (duration > 0 && (duration <= (currentPosition + 800) || currentPosition <= 200) && currentPosition != 0) {
                            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.replay));
                            currentTimeText.setText(TimeUtils.format(duration, "mm:ss"));
                            seekBar.setProgress(duration / 1000);
                        } else {
                            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                        }
                    }
                    break;
                // Polls duration and buffering. A negative duration, which reset sets, means the
                // length is unknown, so the raw player duration is read. When that is positive,
                // refreshProgress recomputes it with its 400 ms trim and fills in the labels.
                case 3333:
                    if (mediaPlayer == null) {
                        break;
                    }
                    if (duration < 0) {
                        duration = mediaPlayer.getDuration();
                        if (duration > 0) {
                            playPauseButton.setVisibility(View.VISIBLE);
                            refreshProgress();
                        }
                    }
                    if (duration > 0) {
                        int percent = mediaPlayer.getBufferPercentage();
                        // Starts the progress tick when the player is playing but no tick is
                        // queued, so playback that starts without startPlayback still gets a
                        // moving timeline.
                        if (!messageHandler.hasMessages(222) && mediaPlayer.isPlaying()) {
                            messageHandler.sendEmptyMessage(222);
                        }
                        if (percent < 100) {
                            // percent * duration / 100000 equals (percent / 100) * (duration /
                            // 1000), the buffered share in seconds: 50 percent of a 120000 ms clip
                            // gives 60. Casting duration to float first keeps percent * duration
                            // from overflowing int on long clips.
                            int secondProgress = (int) (percent * (float) duration / 100000);
                            seekBar.setSecondaryProgress(secondProgress);
                        } else {
                            seekBar.setSecondaryProgress(duration / 1000);
                        }
                    }
                    // The poll stops once the buffered seconds are within one of the total, for
                    // example 59 of 60. Until the duration is known it keeps polling every second.
                    if (duration > 0 && (seekBar.getSecondaryProgress() + 1 >= (duration / 1000))) {
                        messageHandler.removeMessages(3333);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(3333, 1000);
                    }
                    break;
                case 111:
                    // Auto-hide is posted by showController, by the seek listener and, with no
                    // delay, by startPlayback.
                    hideController();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starts true because the inflated layout is visible. hideController clears it when the fade
     * starts, before the view actually becomes GONE.
     */
    private boolean controlsVisible = true;
    private FullScreenListener fullScreenListener;
    /**
     * Set only in onConfigurationChanged, from the orientation. The listener is asked to change
     * the mode, but this flag is not updated directly when it is asked.
     */
    private boolean isFullScreen = false;
    /**
     * Clip length in milliseconds as used by the seek bar: the player duration minus 400 after
     * refreshProgress, -1 after reset, and 0 before either has run.
     */
    private int duration;

    /**
     * Whether playback was running when the share dialog opened, so that dismissing the dialog
     * restarts playback only in that case.
     */
    private boolean resumeAfterShare = false;

    public SimpleMediaController(Context context) {
        super(context);
        init(context);
    }

    public SimpleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor comes here. It inflates the control layout without a parent and adds it
     * full-size as the only child. findViews can wire listeners on the inflated tree before that
     * tree is attached.
     */
    private void init(Context context) {
        this.context = context;
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controlView = inflater.inflate(R.layout.media_controller_simple, null);
        findViews();
        addView(controlView, layoutParams);
    }

    public int getCurrent() {
        // Falls back to asking the player when no positive position is cached, for example before
        // the first tick, and stores the answer.
        if (currentPosition <= 0 && mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    private void findViews() {
        backButton = controlView.findViewById(R.id.btn_back);
        playPauseButton = controlView.findViewById(R.id.btn_play_pause);
        controlBar = controlView.findViewById(R.id.controller_bottom);
        currentTimeText = controlView.findViewById(R.id.text_current_time);
        fullScreenButton = controlView.findViewById(R.id.btn_full_screen);
        totalTimeText = controlView.findViewById(R.id.text_total_time);
        seekBar = controlView.findViewById(R.id.progress_seek_bar);
        View btn_more = controlView.findViewById(R.id.btn_more);

        playPauseButton.setOnClickListener(clickListener);
        fullScreenButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        btn_more.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int progress;
            public boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null || !fromUser) {
                    return;
                }
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                messageHandler.removeMessages(111);
                if (messageHandler.hasMessages(222)) {
                    messageHandler.removeMessages(222);
                    tracking = true;
                } else {
                    tracking = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress is in seconds, because the seek bar max is duration / 1000, so it is
                // scaled to milliseconds for seekTo. If the user only touched without moving, the
                // thumb's own position is used. With no player yet there is nothing to seek.
                int seekto = seekBar.getProgress() * 1000;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekto);
                }
                currentTimeText.setText(TimeUtils.format(seekto < 0 ? 0 : seekto, "mm:ss"));
                if (tracking) {
                    if (!messageHandler.hasMessages(222)) {
                        messageHandler.sendEmptyMessage(222);
                    }
                }
                // The controls hide 3 s after any seek, because the pending hide was removed when
                // the touch started.
                messageHandler.sendEmptyMessageDelayed(111, 3000);
            }
        });

        // Tapping the overlay toggles it, and showing it this way lasts 3 s.
        controlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideController();
                } else {
                    showController(3000);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks within 1000 ms of the last accepted one are dropped on all four buttons. The
            // overlay tap has its own listener and is not limited this way.
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastClickTime) > 1000) {
                lastClickTime = currentTime;
            } else {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_back:
                    // In full screen, back asks the listener to leave full screen instead of
                    // closing the screen; since isFullScreen is true, the argument is false.
                    if (isFullScreen && fullScreenListener != null) {
                        fullScreenListener.onFullScreenChanged(isFullScreen ? false : true);
                    } else {
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                        // Queued messages are removed so that no tick, poll or hide runs against
                        // the views of a finishing activity.
                        if (messageHandler.hasMessages(222)) {
                            messageHandler.removeMessages(222);
                        }
                        if (messageHandler.hasMessages(3333)) {
                            messageHandler.removeMessages(3333);
                        }
                        if (messageHandler.hasMessages(111)) {
                            messageHandler.removeMessages(111);
                        }
                    }
                    break;
                case R.id.btn_play_pause:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            // Pausing also cancels the auto-hide and the tick, which leaves the
                            // controls up with the play icon.
                            mediaPlayer.pause();
                            playing = false;
                            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                            if (messageHandler.hasMessages(111)) {
                                messageHandler.removeMessages(111);
                            }
                            if (messageHandler.hasMessages(222)) {
                                messageHandler.removeMessages(222);
                            }
                        } else {
                            startPlayback();
                        }
                    }
                    break;
                case R.id.btn_full_screen:
                    if (fullScreenListener != null) {
                        fullScreenListener.onFullScreenChanged(isFullScreen ? false : true);
                    }
                    break;
                case R.id.btn_more:
                    // Builds a web share of the current video for the listed platforms. It reads
                    // video, so setData must have been called before this button is pressed.
                    ShareDialog dialog = new ShareDialog(context);
                    JSShare share = new JSShare(true);
                    share.type = "web";
                    share.platform = new ArrayList<>();
                    share.platform.add("QQ");
                    share.platform.add("WeChatSession");
                    share.platform.add("WeChatTimeline");
                    share.platform.add("QZone");
                    share.platform.add("WeiBo");
                    share.platform.add("DingTalk");
                    share.platform.add("StoreVideo");
                    share.platform.add("report");
                    share.data.title = video.title;
                    share.data.url = video.shareUrl;
                    // Falls back to the title when the video has no summary.
                    share.data.content = video.summary != null ? video.summary : video.title;
                    share.data.icon = video.poster;
                    share.data.reportId = video.id;
                    share.data.videoUrl = video.url;
                    share.data.type = "video";
                    dialog.setShareData(share, null);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (resumeAfterShare && mediaPlayer != null) {
                                startPlayback();
                            }
                        }
                    });
                    dialog.show();
                    // Captured from playing before the pause below, so dismissing the dialog
                    // resumes playback only if it was running.
                    resumeAfterShare = playing;
                    if (mediaPlayer != null && playing) {
                        mediaPlayer.pause();
                    }
                    hideController();
                    break;
            }
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Landscape counts as full screen. If the controls are showing, immersive mode is left so
        // that the system bars appear along with them, and hideController enters it again later.
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isFullScreen) {
            if (controlsVisible){
                exitImmersiveMode();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A press keeps the controls up with no timer, because showController(0) sets hidePending,
        // and the release then starts a 3 s hide. The order matters: while the controls are
        // visible with a hide already queued, showController ignores a nonzero timeout, so the
        // press is what lets the release restart the timer. Returning true makes this view receive
        // the whole gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                keepControllerShown();
                break;
            case MotionEvent.ACTION_UP:
                showController(3000);
                break;
            case MotionEvent.ACTION_CANCEL:
                hideController();
                break;
        }
        return true;
    }

    public void enterImmersiveMode() {
        // Adds FLAG_FULLSCREEN to the window and hide-navigation to the decor's current UI flags,
        // keeping the other bits. The sticky immersive flag is added only on API 19 and above. It
        // does nothing when the view's context is not an Activity.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();

            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // change the flags
            activity.getWindow().setAttributes(attributes);

            // set system ui visibility
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT > 18) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Removes all three message kinds so that no re-posting loop keeps running after the view
        // leaves the window.
        if (messageHandler != null) {
            messageHandler.removeMessages(111);
            messageHandler.removeMessages(222);
            messageHandler.removeMessages(3333);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_CALL
                || keyCode == KeyEvent.KEYCODE_ENDCALL) {
            // don't show the controls for volume adjustment
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && isFullScreen && fullScreenListener != null) {
            // Back in full screen asks the listener to leave it. Back is then left out of
            // handleHere and passed on to super.
            fullScreenListener.onFullScreenChanged(isFullScreen ? false : true);
        }
        boolean handleHere = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (handleHere) {
            // Headset hook and play/pause toggle playback. Pausing keeps the controls shown with
            // no hide timer.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    keepControllerShown();
                } else {
                    startPlayback();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    keepControllerShown();
                }
                return true;
            } else {
                // any other key toggles the controller
                if (controlsVisible) {
                    hideController();
                } else {
                    keepControllerShown();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startPlayback() {
        // When the duration is not yet known, refreshProgress runs first so the seek bar gets its
        // max.
        if (mediaPlayer == null) return;
        if (duration <= 0) {
            refreshProgress();
        }
        if (messageHandler.hasMessages(111)) {
            messageHandler.removeMessages(111);
        }
        mediaPlayer.start();
        if (!messageHandler.hasMessages(222)) {
            messageHandler.sendEmptyMessage(222);
        }
        // Posting the hide with no delay means that starting playback fades the controls out right
        // away.
        messageHandler.sendEmptyMessage(111);
        if (!playing) {
            playing = true;
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
        }
    }

    public void reset() {
        // A duration of -1 makes the next 3333 poll, or startPlayback, read the length again.
        // Nothing is restarted here; scheduleUpdates, refreshProgress or showController must post
        // again.
        duration = -1;
        if (messageHandler != null) {
            messageHandler.removeMessages(111);
            messageHandler.removeMessages(222);
            messageHandler.removeMessages(3333);
        }
    }

    /**
     * Fades out over 200 ms with a single animation built the first time. The view becomes GONE
     * only when the fade ends, but controlsVisible drops at once, so a second call does nothing.
     * In full screen, immersive mode is entered as the controls go.
     */
    public void hideController() {
        if (controlsVisible) {
            if (fadeOutAnimation == null) {
                fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(200);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        controlView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            controlView.startAnimation(fadeOutAnimation);
            if (isFullScreen) {
                enterImmersiveMode();
            }
            controlsVisible = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {}

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        // A null player is ignored, so an existing player cannot be cleared this way.
        if (player != null) {
            this.mediaPlayer = player;
        }
    }

    /**
     * Accepts the view and ignores it.
     */
    public void setAnchorView(View view) {}

    public void refreshProgress() {
        if (mediaPlayer == null) {
            return;
        }
        // The 400 ms trim makes the total, the seek bar and the replay check end a little before
        // the player's reported end: a 60000 ms clip gets a duration of 59600 and a seek bar max
        // of 59.
        duration = mediaPlayer.getDuration() - 400;
        currentPosition = mediaPlayer.getCurrentPosition();
        if (!messageHandler.hasMessages(3333)) {
            messageHandler.sendEmptyMessage(3333);
        }
        // The labels and seek bar are filled only when the duration is positive. A negative result
        // lets the 3333 poll read the duration again later.
        if (totalTimeText != null && duration > 0) {

            totalTimeText.setText(TimeUtils.format(duration, "mm:ss"));
            seekBar.setMax(duration / 1000);
            currentTimeText.setText(TimeUtils.format(currentPosition, "mm:ss"));
            seekBar.setProgress(currentPosition / 1000);

            if (mediaPlayer.isPlaying()) {
                playing = true;
                if (!messageHandler.hasMessages(222)) {
                    messageHandler.sendEmptyMessage(222);
                }
                playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
            } else {
                playing = false;
                playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
            }
        }
    }

    /**
     * Starts both loops if they are not queued; each loop then stops by its own rules.
     */
    public void scheduleUpdates() {
        if (!messageHandler.hasMessages(3333)) {
            messageHandler.sendEmptyMessage(3333);
        }
        if (!messageHandler.hasMessages(222)) {
            messageHandler.sendEmptyMessage(222);
        }
    }

    /**
     * True while the controls are shown with no hide scheduled, which a zero timeout sets.
     */
    private boolean hidePending;

    /**
     * timeout is in milliseconds: a negative value means 3000, and zero keeps the controls up
     * until another call. Example: if the controls are visible with a hide queued,
     * showController(3000) changes nothing. Once showController(0) has set hidePending, the same
     * call queues the hide again for 3 s and clears hidePending. Showing also restarts the
     * progress and buffer loops.
     */
    public void showController(int timeout) {
        if (!controlsVisible || hidePending) {
            // Visibility is restored directly because the fade-out left the view GONE. The fade-in
            // plays only when the controls were hidden, not when only the hide was pending.
            controlView.setVisibility(View.VISIBLE);
            if (fadeInAnimation == null) {
                fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setDuration(200);
            }
            if (!controlsVisible) {
                controlView.startAnimation(fadeInAnimation);
                if (isFullScreen) {
                    exitImmersiveMode();
                }
            }
            if (timeout < 0) {
                timeout = 3000;
            }
            if (timeout != 0) {
                if (messageHandler.hasMessages(111)) {
                    messageHandler.removeMessages(111);
                }
                messageHandler.sendEmptyMessageDelayed(111, timeout);
                hidePending = false;
            } else {
                hidePending = true;
            }
            scheduleUpdates();
            controlsVisible = true;
        } else if (timeout == 0) {
            if (messageHandler.hasMessages(111)) {
                messageHandler.removeMessages(111);
            }
            hidePending = true;
        }
    }

    private void exitImmersiveMode() {
        // Always clears FLAG_FULLSCREEN, but changes the UI flags only when hide-navigation is
        // set; (x | F) == x is true exactly when bit F is already set in x.
        if (getContext() instanceof Activity) {
            Activity context = (Activity) getContext();
            int newUiOptions = context.getWindow().getDecorView().getSystemUiVisibility();

            // get the attributes
            final WindowManager.LayoutParams attributes = context.getWindow().getAttributes();

            // change the flags
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            context.getWindow().setAttributes(attributes);
            boolean isImmersiveModeEnabled = ((newUiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == newUiOptions);
            if (isImmersiveModeEnabled) {
                newUiOptions = newUiOptions & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (android.os.Build.VERSION.SDK_INT > 18) {
                    newUiOptions = newUiOptions & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                context.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        }
    }

    /**
     * Shows the controls and cancels any pending hide, leaving them up until the next
     * showController or hideController.
     */
    public void keepControllerShown() {
        showController(0);
    }

    public void setOnFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setData(JSVideo video) {
        this.video = video;
    }

    /**
     * Receives the opposite of the current full-screen flag from the back button, the full-screen
     * button and the back key. This class's own flag changes only in onConfigurationChanged.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean isFullScreen);
    }
}
