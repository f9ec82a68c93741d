/*
 * Shows a countdown to a draw time and reports a phase: 1 before startTime, 0 between startTime
 * and endTime, 2 after endTime, and -1 while no times are set. setTimes computes the phase once,
 * sets the text and notifies the listener. The ticker Runnable then reschedules itself, once at
 * startTime and every second during the countdown, and notifies only when the phase changes. Once
 * times exist, the attach and visibility callbacks stop or restart the ticker.
 */
package im.weshine.gif.ui.custom.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import im.weshine.gif.utils.TimeUtils;

/**
 * 用来显示距离开奖的时间
 */

public class TimerTextView extends AppCompatTextView {

    /**
     * Current phase; the ticker compares against it so the listener hears each change once.
     */
    private int status = -1;
    private long startTime;
    private long endTime;
    private StatusChangeListener statusListener;
    private Runnable ticker = new Runnable() {
        public void run() {
            long now = System.currentTimeMillis() / 1000;
            // Before the start, a single wake-up at startTime is scheduled and the text from
            // setTimes stays. Example: 90 seconds before start, the next run comes 90000 ms later.
            if (now <= startTime) {
                if (status != 1 && statusListener != null) {
                    statusListener.onStatusChanged(1);
                }
                status = 1;
                removeCallbacks(ticker);
                postDelayed(ticker, (startTime - now) * 1000);
            } else if (now <= endTime) {
                if (status != 0 && statusListener != null) {
                    statusListener.onStatusChanged(0);
                }
                status = 0;
                setText(TimeUtils.formatCountdown((endTime - now) * 1000) + " 后开奖");
                removeCallbacks(ticker);
                postDelayed(ticker, 1000L);
            } else {
                // After endTime nothing is rescheduled, so the ticker stops by itself and the text
                // keeps its last countdown value.
                if (statusListener != null && status != 2) {
                    statusListener.onStatusChanged(2);
                }
                status = 2;
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
        initView(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }

    /**
     * 时间单位为秒
     */
    public void setTimes(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        updateCountdown();
    }

    /**
     * Unlike the ticker, this always notifies the listener, even when the phase is unchanged.
     */
    private void updateCountdown() {
        long now = System.currentTimeMillis() / 1000;
        // When now equals startTime or endTime, the earlier phase wins, which matches the ticker's
        // <= tests.
        if (now > endTime) {
            status = 2;
        } else if (now > startTime) {
            status = 0;
            setText(TimeUtils.formatCountdown((endTime - now) * 1000) + " 后开奖");
            removeCallbacks(ticker);
            postDelayed(ticker, 1000L);
        } else {
            status = 1;
            setText(TimeUtils.formatDateTime(startTime * 1000, "dd日HH:mm") + " 活动开始");
            removeCallbacks(ticker);
            postDelayed(ticker, (startTime - now) * 1000);
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    public void setStatusChangeListener(StatusChangeListener listener) {
        this.statusListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending runs are removed so a detached view has nothing scheduled.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // status >= 0 means setTimes has run; running the ticker at once refreshes text that went
        // stale while detached.
        if (status >= 0) {
            // resume updates
            removeCallbacks(ticker);
            post(ticker);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // A hidden window stops the ticker, and showing the window again runs it at once to catch
        // up.
        if (status >= 0) {
            switch (visibility) {
                case VISIBLE: {
                    // resume updates
                    removeCallbacks(ticker);
                    post(ticker);
                    break;
                }
                case INVISIBLE:
                case GONE: {
                    // stop ui updates
                    removeCallbacks(ticker);
                    break;
                }
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Same handling when this view or an ancestor changes visibility.
        if (status >= 0) {
            switch (visibility) {
                case VISIBLE: {
                    // resume updates
                    removeCallbacks(ticker);
                    post(ticker);
                    break;
                }
                case INVISIBLE:
                case GONE: {
                    // stop ui updates
                    removeCallbacks(ticker);
                    break;
                }
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public interface StatusChangeListener {
        void onStatusChanged(int status);
    }
}
