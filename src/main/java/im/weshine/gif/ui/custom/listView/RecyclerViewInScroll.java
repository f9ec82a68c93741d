package im.weshine.gif.ui.custom.listView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that sits inside a scrolling page: it is as tall as all its items and leaves scrolling to
 * the page.
 */
public class RecyclerViewInScroll extends RecyclerView {

    public RecyclerViewInScroll(Context context) {
        super(context);
        setNestedScrollingEnabled(false);
    }

    public RecyclerViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Lets the list grow to the height of all its items. Integer.MAX_VALUE >> 2 is the largest
        // size that fits a measure spec, whose top two bits hold the mode.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
