package im.weshine.gif.ui.adapter.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.bean.SearchHot;

/**
 * The hot words, each in its colour.
 */
public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.Holder> {
    private final Context context;
    private final List<SearchHot> hots = new ArrayList<>();
    private OnHotKeywordClickListener listener;

    public HotSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchHot> data) {
        hots.clear();
        hots.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnHotKeywordClickListener(OnHotKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(8, 16, 8, 16);
        text.setSingleLine();
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SearchHot hot = hots.get(position);
        holder.text.setText(hot.name);
        holder.text.setTextColor(TextUtils.isEmpty(hot.color) ? Color.DKGRAY : Color.parseColor(hot.color));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHotKeywordClick(holder.text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hots.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public interface OnHotKeywordClickListener {
        void onHotKeywordClick(TextView tv);
    }
}
