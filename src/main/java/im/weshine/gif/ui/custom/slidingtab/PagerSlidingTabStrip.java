/*
 * The strip builds one TextView per page of a ViewPager's adapter and styles them all in
 * updateTabs. onDraw paints a fixed-width bar centred under the selected tab. The selected index
 * comes first from the pager's current item and later from its page-change callback. Tapping a tab
 * only asks the pager to change page, and the strip follows through that callback. setViewPager
 * must be called after the pager has its adapter, because titles are read only once.
 */
package im.weshine.gif.ui.custom.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager, with a line under the selected one. Tapping a title selects
 * its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    /**
     * Colour of the bar under the selected tab. It starts as the text colour, but
     * setTextColorResource does not change it later.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int textColor = 0xFF222222;
    /**
     * Applied in sp in updateTabs.
     */
    private int textSize = 16;
    /**
     * Pixel sizes of the bar drawn in onDraw.
     */
    private int indicatorHeight = 8;
    private int indicatorWidth = 40;
    private int tabPadding = 24;
    /**
     * Index of the selected tab; it drives both the full opacity in updateTabs and the bar
     * position in onDraw.
     */
    private int selected;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // LinearLayout skips onDraw by default; without this the bar would never be drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(textColor);
    }

    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        updateTabs();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorWight(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        updateTabs();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        textSize = size;
        updateTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                updateTabs();
            }
        });
        selected = pager.getCurrentItem();
        // Drops the tabs of any earlier pager before building new ones.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip is left empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // MATCH_PARENT height makes each tab as tall as the strip, so the bar measured from
            // the strip's bottom sits under the text.
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Unselected tabs are drawn at half opacity.
            tab.setAlpha(i == selected ? 1f : 0.5f);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(selected);
        // getChildAt returns null when selected has no child, for example before any tabs exist,
        // and then no bar is drawn.
        if (tab != null) {
            // Centres the bar on the tab: a tab spanning 100 to 260 px has its centre at 180, so a
            // 40 px bar spans 160 to 200.
            float center = (tab.getLeft() + tab.getRight()) / 2f;
            canvas.drawRect(center - indicatorWidth / 2f, getHeight() - indicatorHeight,
                    center + indicatorWidth / 2f, getHeight(), indicatorPaint);
        }
    }
}
