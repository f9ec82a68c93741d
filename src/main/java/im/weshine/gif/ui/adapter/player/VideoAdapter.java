package im.weshine.gif.ui.adapter.player;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.R;
import im.weshine.gif.bean.PostData;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.custom.videoview.MVideoView;

/**
 * Full-screen video posts, one a page: the cover until the video plays, the post's counts and its
 * actions. A last row tells when there is no more, or that more is loading.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_POST = 0;
    private static final int TYPE_FOOTER = 1;

    private final Activity activity;
    private final List<PostData> items = new ArrayList<>();
    private boolean noMore;
    private Listener listener;

    public VideoAdapter(Activity activity) {
        this.activity = activity;
    }

    public PostData getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void appendItems(List<PostData> posts) {
        items.addAll(posts);
        notifyDataSetChanged();
    }

    public void prependItems(List<PostData> posts) {
        if (posts != null) {
            items.addAll(0, posts);
            notifyItemRangeInserted(0, posts.size());
        }
    }

    public void setItems(List<PostData> posts) {
        items.clear();
        if (posts != null) {
            items.addAll(posts);
        }
        noMore = false;
        notifyDataSetChanged();
    }

    /** The position of the post with this id, or -1. */
    public int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id != null && items.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public void showNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    /** Whether newer posts can still load after the last one. */
    public void setLoadUpEnabled(boolean enabled) {
        noMore = !enabled;
        notifyDataSetChanged();
    }

    /** Whether older posts can still load before the first one: the list has no row for it. */
    public void setLoadDownEnabled(boolean enabled) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_POST : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(activity);
            footer.setPadding(0, 48, 0, 48);
            footer.setGravity(android.view.Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        View item = LayoutInflater.from(activity).inflate(R.layout.item_player_video, parent, false);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(noMore ? "没有更多了" : "加载中…");
            return;
        }
        final PostData post = items.get(position);
        View item = holder.itemView;
        SimpleDraweeView cover = item.findViewById(R.id.image_video);
        cover.setVisibility(View.VISIBLE);
        if (post.imgs != null && !post.imgs.isEmpty()) {
            cover.setImageURI(post.imgs.get(0).thumb);
            ((MVideoView) item.findViewById(R.id.video_view)).setVideoURI(Uri.parse(post.imgs.get(0).url));
        }
        ((TextView) item.findViewById(R.id.text_content)).setText(post.content);
        ((TextView) item.findViewById(R.id.text_author)).setText(post.author == null ? "" : "@" + post.author.name);
        ((TextView) item.findViewById(R.id.text_follow_num)).setText(String.valueOf(post.count_like));
        ((TextView) item.findViewById(R.id.btn_share)).setText(String.valueOf(post.count_share));
        ((TextView) item.findViewById(R.id.btn_comment)).setText(String.valueOf(post.count_comment));
        boolean mine = post.author != null && post.author.uid != null && post.author.uid.equals(UserPreference.getUid());
        item.findViewById(R.id.btn_follow_me).setVisibility(post.relation == 1 || mine ? View.GONE : View.VISIBLE);
        item.findViewById(R.id.btn_activity).setVisibility(post.activity == null ? View.GONE : View.VISIBLE);
        if (listener == null) {
            return;
        }
        item.findViewById(R.id.text_follow_num).setOnClickListener(v -> listener.onLikeClick(post));
        item.findViewById(R.id.btn_follow_me).setOnClickListener(v -> listener.onFollowClick(post));
        item.findViewById(R.id.btn_share).setOnClickListener(v -> listener.onShareClick(post));
        item.findViewById(R.id.btn_template).setOnClickListener(v -> listener.onTemplateClick(post));
        item.findViewById(R.id.text_author).setOnClickListener(v -> listener.onAuthorClick(post));
        item.findViewById(R.id.btn_comment).setOnClickListener(v -> listener.onCommentClick(post));
        item.findViewById(R.id.btn_shoot).setOnClickListener(v -> listener.onShootClick(post));
        item.findViewById(R.id.btn_activity).setOnClickListener(v -> listener.onActivityClick(post));
    }

    public interface Listener {
        void onLikeClick(PostData data);

        void onFollowClick(PostData data);

        void onShareClick(PostData data);

        void onTemplateClick(PostData data);

        void onAuthorClick(PostData data);

        void onCommentClick(PostData data);

        void onShootClick(PostData data);

        void onActivityClick(PostData data);
    }
}
