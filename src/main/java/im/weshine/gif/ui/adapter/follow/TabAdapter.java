package im.weshine.gif.ui.adapter.follow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import im.weshine.gif.bean.PostData;

/**
 * The strip of the posts' covers under the player; the selected one is marked, a tap selects.
 */
public class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private PostAdapter postAdapter;
    private int selectedPosition;
    private TabListener tabListener;
    private final RecyclerView.AdapterDataObserver follow = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public TabAdapter(Context context) {
        this.context = context;
    }

    /** The posts whose covers this strip shows; it follows their changes. */
    public void setPostAdapter(PostAdapter adapter) {
        postAdapter = adapter;
        adapter.registerAdapterDataObserver(follow);
        notifyDataSetChanged();
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return postAdapter == null ? 0 : postAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView cover = new SimpleDraweeView(context);
        cover.setLayoutParams(new RecyclerView.LayoutParams(144, 144));
        cover.setPadding(6, 6, 6, 6);
        return new RecyclerView.ViewHolder(cover) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PostData post = postAdapter.getItem(position);
        SimpleDraweeView cover = (SimpleDraweeView) holder.itemView;
        if (post != null && post.imgs != null && !post.imgs.isEmpty()) {
            cover.setImageURI(post.imgs.get(0).thumb);
        }
        cover.setBackgroundColor(position == selectedPosition ? Color.rgb(0xFF, 0xD6, 0x00) : Color.TRANSPARENT);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                if (tabListener != null) {
                    tabListener.onTabSelected(position);
                }
            }
        });
    }

    public interface TabListener {
        void onTabSelected(int position);
    }
}
