/*
 * Draws a horizontal progress bar with tick marks at recorded progress values, and schedules a
 * redraw on the next animation frame after each change. addMark stores the current progress.
 * removeLastMark pops the last mark and rolls progress back to the previous mark, or to 0, which
 * undoes the last step.
 */
package im.weshine.gif.ui.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以设置多个标记点的进度条
 */

public class MultiStepProgressBar extends View {

    public int progressColor = 0xFFFFDA44;
    public int markColor = 0xFFFFFFFF;

    /**
     * Progress values at which marks were added, in order; the last one is the rollback point.
     */
    private List<Integer> marks = new ArrayList<Integer>();
    private int max = 100;
    private int progress = 0;

    private int markWidth = 6;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiStepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiStepProgressBar(Context context) {
        this(context, null);
    }

    public MultiStepProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void addMark() {
        marks.add(progress);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void removeLastMark() {
        if (marks.size() > 0) {
            marks.remove(marks.size() - 1);
            if (marks.size() == 0) {
                progress = 0;
            } else {
                progress = marks.get(marks.size() - 1);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void clearMarks() {
        marks.clear();
        progress = 0;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressColor);
        // Multiplying before dividing keeps integer precision: width 600, max 100 and progress 25
        // fill 150 pixels. max must not be 0 because it is the divisor.
        canvas.drawRect(0, 0, getWidth() * progress / max, getHeight(), paint);

        paint.setColor(markColor);
        for (Integer i: marks) {
            int x = i * getWidth() / max;
            // Each mark is a strip markWidth pixels wide that ends at its position and is clamped
            // at the left edge, so a mark at 0 draws nothing.
            canvas.drawRect(Math.max(x - markWidth, 0), 0, x, getHeight(), paint);
        }
    }

}
