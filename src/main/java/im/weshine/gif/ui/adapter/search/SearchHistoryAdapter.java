package im.weshine.gif.ui.adapter.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import im.weshine.gif.bean.SearchHis;

/**
 * The words searched before, newest first, kept on the device. It shows the first three until the
 * user asks for all. Its state: 0 no history, 1 more words hidden, 2 all shown.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.Holder> {
    private static final int MAX = 10;
    private static final int COLLAPSED = 3;
    private static final String KEY = "search_history";

    private final Context context;
    private final SharedPreferences prefs;
    private final SearchHis<String> history;
    private boolean showAll;
    private OnKeywordClickListener keywordListener;
    private OnHistoryChangeListener changeListener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        List<String> saved = new Gson().fromJson(prefs.getString(KEY, "[]"), new TypeToken<List<String>>() {
        }.getType());
        history = new SearchHis<>(MAX, saved);
    }

    public int getState() {
        if (history.size() == 0) {
            return 0;
        }
        return !showAll && history.size() > COLLAPSED ? 1 : 2;
    }

    public void addHistory(String keyword) {
        history.put(keyword);
        changed();
    }

    public void clearHistory() {
        history.clear();
        showAll = false;
        changed();
    }

    public void showAllHistory() {
        showAll = true;
        changed();
    }

    /** Keeps the history for the next visit. */
    public void release() {
        prefs.edit().putString(KEY, new Gson().toJson(history.get())).apply();
    }

    private void changed() {
        release();
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onHistoryChanged(getState());
        }
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        keywordListener = listener;
    }

    public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setPadding(24, 20, 24, 20);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(history.get(position));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keywordListener != null) {
                    keywordListener.onKeywordClick(holder.text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return showAll ? history.size() : Math.min(COLLAPSED, history.size());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(TextView tv);
    }

    public interface OnHistoryChangeListener {
        void onHistoryChanged(int size);
    }
}
