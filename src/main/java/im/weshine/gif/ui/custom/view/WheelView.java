/*
 * setItems builds one TextView per string, and refresh colours the item at the selected index
 * while the rest stay white. A tap goes through selectIndex, which reports a change before storing
 * it. The click handler then reports the selection. A listener therefore gets onWheelItemChanged,
 * only when the index differs, followed by onWheelItemSelected.
 */
package im.weshine.gif.ui.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of choices, one of them selected; tapping a choice selects it.
 */
public class WheelView extends LinearLayout {
    private final List<String> items = new ArrayList<>();
    /**
     * -1 means no selection; refresh then colours every item white.
     */
    private int selected = -1;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        removeAllViews();
        // The selected index is kept across setItems, so after a new list it may point at a
        // different item or at none.
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex(index);
                    if (listener != null) {
                        listener.onWheelItemSelected(WheelView.this, index);
                    }
                }
            });
            addView(item);
        }
        refresh();
    }

    public void selectIndex(int index) {
        // The listener sees the new index while getSelectedPosition still returns the old one.
        if (index != selected && listener != null) {
            listener.onWheelItemChanged(this, index);
        }
        selected = index;
        refresh();
    }

    public int getSelectedPosition() {
        return selected;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.rgb(0xFF, 0xDA, 0x44) : Color.WHITE);
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }
}
