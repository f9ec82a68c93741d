package im.weshine.gif.ui.adapter.follow;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.R;
import im.weshine.gif.bean.PostData;
import im.weshine.gif.ui.custom.videoview.MVideoView;

/**
 * A topic's posts side by side, one a page: the video over its cover. A tap goes to the item
 * listener; a video that ends asks the page to play the template's GIF.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<PostData> posts = new ArrayList<>();
    private PageListener pageListener;
    private ItemListener itemListener;

    public PostAdapter(Context context) {
        this.context = context;
    }

    public PostData getItem(int position) {
        return position >= 0 && position < posts.size() ? posts.get(position) : null;
    }

    public void addData(List<PostData> data) {
        posts.addAll(data);
        notifyDataSetChanged();
    }

    /** The topic has no more posts: the list shows no end row, so nothing changes. */
    public void setNoMoreData() {
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_follow_post, parent, false);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostData post = posts.get(position);
        View item = holder.itemView;
        SimpleDraweeView cover = item.findViewById(R.id.image_cover);
        MVideoView video = item.findViewById(R.id.video_view);
        cover.setVisibility(View.VISIBLE);
        item.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (post.imgs != null && !post.imgs.isEmpty()) {
            cover.setImageURI(post.imgs.get(0).thumb);
            video.setVideoURI(Uri.parse(post.imgs.get(0).url));
        }
        video.setOnCompletionListener(new MVideoView.CompletionListener() {
            @Override
            public void onCompletion2(android.media.MediaPlayer mediaPlayer) {
                if (pageListener != null) {
                    pageListener.onPlayGif();
                }
            }
        });
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v);
                }
            }
        });
    }

    public interface PageListener {
        void onPlayGif();
    }

    public interface ItemListener {
        void onItemClick(View target);
    }
}
