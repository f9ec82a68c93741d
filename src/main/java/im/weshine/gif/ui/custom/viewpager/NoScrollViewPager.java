/*
 * A ViewPager whose paging can be switched off. While the scroll flag is true, touches are neither
 * handled nor intercepted and setCurrentItem jumps without animation; while it is false, each call
 * goes to ViewPager unchanged.
 */
package im.weshine.gif.ui.custom.viewpager;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts true, so a new pager ignores swipes until setScroll(false) is called.
     */
    private boolean scroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scroll 为 true 时禁止手势滑动和平滑切换，默认为 true
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false reports the touch as unhandled, so a drag never moves the pages.
        if (scroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Smooth scrolling happens only when scroll is false and the caller asks for it; for
        // example, setCurrentItem(2, true) with scroll true switches instantly.
        super.setCurrentItem(item, !scroll && smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
