/*
 * Measures and places children left to right, wrapping to a new row when the next child would pass
 * the right edge; onLayout repeats onMeasure's wrap test, and the gaps come from each child's own
 * FlowLayout.LayoutParams.
 */
package im.weshine.gif.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, starting a new row when the next child does not fit.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no edge to wrap at, so every child stays on the first
        // row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // AT_MOST caps a child at the content width; its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(width, unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // x > 0 keeps a child wider than the row from leaving an empty row before it. With
            // width 100 and 40-wide children spaced 10, x goes 0, 50, 100, and the third child
            // (100 + 40 > 100) wraps.
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + lp.horizontal_spacing;
            // A row is as tall as its tallest child plus that child's vertical spacing, which is
            // also counted under the last row.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.vertical_spacing);
        }
        // The width asked for is the whole available width, not the widest row.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right content edge in local coordinates, so x starts at the left padding and
        // wraps by the same test as onMeasure.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.horizontal_spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.vertical_spacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params fail this check and are converted by generateLayoutParams, which keeps only
        // width and height, so both spacings start at 0.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    /** A child's size, with the space kept after it in its row and below its row. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int horizontal_spacing;
        public int vertical_spacing;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
