/*
 * Draws a round capture button and turns touches into press and release callbacks or clicks,
 * depending on a mode flag. onSizeChanged computes the label position, a centred rounded-square
 * path, the base radius and the ring width. onDraw then paints either a static ring with a filled
 * circle and label, or, while pulsing, an animated stroked ring that startPulse starts and
 * stopPulse ends. setIsLongPressMode animates the filled circle between the full radius and three
 * quarters of it, and shows the label only in long-press mode. Only the mode survives
 * instance-state restore, and it is replayed through that setter.
 */
package im.weshine.gif.ui.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.weshine.gif.utils.DensityUtils;

/**
 * des: 拍摄的按钮
 */
public class VideoControlView extends View {

    /**
     * Public field: assigning it directly skips the radius animation and label switch that
     * setIsLongPressMode performs.
     */
    public boolean longPressMode = true; // 是否为长按拍摄模式
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path roundRectPath = new Path();
    private String label = "按住拍";
    /**
     * textX and textY hold the label's baseline origin and keep these initial values until
     * updateTextPosition runs from onSizeChanged.
     */
    private float pulseRadius = 0, textX = Integer.MIN_VALUE, textY = -100; // 脉动圆环宽度
    private boolean pulsing = false; // 是否在脉动
    /**
     * A baseRadius of 0 means "not computed yet", and getRadius then computes it lazily.
     */
    private float baseRadius = 0, ringWidth = 0, currentRadius = 0; // 非脉动时的底部半径
    private ValueAnimator radiusAnimator, pulseAnimator;
    private boolean showLabel = true;

    public interface LongPressListener {
        /**
         * Called with false on ACTION_DOWN and true on ACTION_UP or ACTION_CANCEL, and only in
         * long-press mode.
         */
        void onPressStateChanged(boolean released); // 按住  / 松开
    }

    private LongPressListener longPressListener;

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VideoControlView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaints();
    }

    /**
     * 是否为长按拍摄模式, 否则为点击模式
     */
    public void setIsLongPressMode(boolean longPressMode) {
        this.longPressMode = longPressMode;
        // Starting from the radius currently drawn lets an interrupted animation continue from
        // where it stopped instead of jumping.
        final float oldValue = this.currentRadius;
        final float newValue;
        if (this.longPressMode) {
            newValue = getRadius();
            showLabel = true;
        } else {
            // For example, a radius of 100 px gives a tap-mode circle of 75 px; a view that has
            // not been laid out yet (with no padding) yields 0 for both values, so no animation
            // runs and updatePath sets the radius later.
            newValue = 0.75f * getRadius();
            showLabel = false;
        }
        if (oldValue != newValue) {
            // Cancelling the previous animator keeps two animators from writing currentRadius at
            // once.
            if (radiusAnimator != null) {
                radiusAnimator.cancel();
            }
            radiusAnimator = ValueAnimator.ofFloat(oldValue, newValue);
            radiusAnimator.setDuration(250);
            radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float newValue = (float) animation.getAnimatedValue();
                    currentRadius = newValue;
                    invalidate();
                }
            });
            radiusAnimator.start();
        }
    }

    private float getRadius() {
        if (baseRadius == 0) {
            // The min is an int, so the halving is integer division: a 101 px content box gives
            // 50, not 50.5.
            baseRadius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        }
        return baseRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer actions match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (longPressMode) {
                    if (longPressListener != null) {
                        longPressListener.onPressStateChanged(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (longPressMode) {
                    if (longPressListener != null) {
                        longPressListener.onPressStateChanged(true);
                    }
                } else {
                    // In tap mode, a click fires only if the finger lifts inside the view.
                    if (isTouchInside(this, event)) {
                        performClick();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by the parent or the system ends a long press like a release.
                if (longPressMode) {
                    if (longPressListener != null) {
                        longPressListener.onPressStateChanged(true);
                    }
                }
                break;

        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void startPulse() {
        pulsing = true;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // The stroke width animates between 10% and 30% of the half width, e.g. width 200 gives 10
        // to 30 px; getWidth()/2 is integer division, and before layout both bounds are 0.
        pulseAnimator = ValueAnimator.ofFloat(getWidth() / 2 * 0.1f, getWidth() / 2 * 0.3f);
        pulseAnimator.setDuration(800);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float newValue = (float) animation.getAnimatedValue();
                pulseRadius = newValue;
                invalidate();
            }
        });
        pulseAnimator.start();
        // Requests a frame at once so the pulse look replaces the static one without waiting for
        // the first animator update.
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setOnLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }

    public void stopPulse() {
        pulsing = false;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // Redraws so the static ring, circle and label come back.
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);
    }

    private void updateTextPosition() {
        final float labelWidth = textPaint.measureText(label);
        textX = (getMeasuredWidth() - labelWidth) / 2;
        // ascent is negative, so this sum is minus the text's visual height offset; e.g. height
        // 200, ascent -17, descent 4 gives a sum of -13 and a textY of 106.5, which centres the
        // glyphs vertically.
        final float height = textPaint.descent() + textPaint.ascent();
        textY = (getMeasuredHeight() - height) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updatePath() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // The square's side is half the view height, centred: a 200x200 view gives a 100 px square
        // with its top-left corner at (50, 50).
        float len = getHeight() * 0.5f;
        float left = (getWidth() - len) / 2;
        float top = (getHeight() - len) / 2;
        rect.set(left, top, left + len, top + len);
        roundRectPath.reset();
        roundRectPath.addRoundRect(rect, DensityUtils.dp(10), DensityUtils.dp(10), Path.Direction.CCW);
        // Recomputed on every size change so getRadius reflects the new size instead of a stale
        // cached value.
        baseRadius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        if (longPressMode) {
            // Set directly, without animation, because the layout has just changed.
            currentRadius = baseRadius;
        } else {
            currentRadius = 0.75f * baseRadius;
        }
        // The static ring is a fifth of the radius wide and is drawn inside the filled circle's
        // outer edge.
        ringWidth = baseRadius * 0.2f;
    }

    private void initPaints() {
        circlePaint.setColor(0xFFFFDA44);
        textPaint.setColor(0xFF222222);
        textPaint.setTextSize(DensityUtils.dp(18));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextPosition();
        updatePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // A single Paint is shared by every shape, so style and alpha are set again before each
        // draw.
        circlePaint.setStyle(Paint.Style.FILL);
        if (pulsing) {
            if (!longPressMode) {
                // In tap mode the pulse shows the rounded square; the filled circle and the label
                // are not drawn while pulsing.
                canvas.drawPath(roundRectPath, circlePaint);
            }

            circlePaint.setStyle(Paint.Style.STROKE);
            // 178 of 255 is about 70% opacity.
            circlePaint.setAlpha(178);
            circlePaint.setStrokeWidth(pulseRadius);
            // Subtracting half the stroke keeps the ring's outer edge at 1.31 times the half
            // width: width 200 with a 20 px stroke gives radius 121 and an outer edge at 131.
            canvas.drawCircle(cx, cy, getWidth() * 1.31f / 2 - pulseRadius / 2, circlePaint);
        } else {
            if (ringWidth != 0) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setAlpha(178);
                circlePaint.setStrokeWidth(ringWidth);
                canvas.drawCircle(cx, cy, getRadius() - ringWidth / 2, circlePaint);
            }

            // Restores full opacity, since the ring steps above leave the shared paint at 178.
            circlePaint.setAlpha(255);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, currentRadius, circlePaint);

            if (showLabel) {
                canvas.drawText(label, textX, textY, textPaint);
            }
        }

    }

    private boolean isTouchInside(View v, MotionEvent event) {
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        int left = locations[0];
        int top = locations[1];
        // Compares screen-space touch coordinates with the view's on-screen bounds, with the edges
        // counting as inside.
        if (event.getRawX() < left ||
                event.getRawX() > left + v.getWidth() ||
                event.getRawY() < top ||
                event.getRawY() > top + v.getHeight()) {
            return false;
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.longPressMode = longPressMode;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Replaying the mode through the setter also restores showLabel and animates the circle to
        // the matching radius.
        setIsLongPressMode(savedState.longPressMode);
        postInvalidate();
    }

    static class SavedState extends BaseSavedState {
        boolean longPressMode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the byte written by writeToParcel: 1 means long-press mode, 0 means tap mode.
            longPressMode = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (longPressMode ? 1 : 0));
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
