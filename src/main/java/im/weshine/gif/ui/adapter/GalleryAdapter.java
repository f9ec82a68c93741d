package im.weshine.gif.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import im.weshine.gif.bean.CustomGalleryBean;

/**
 * The images chosen for a post, then a "+" cell to choose more while fewer than nine are chosen.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {
    private static final int MAX = 9;
    private final Context context;
    private final ArrayList<CustomGalleryBean> selected = new ArrayList<>();
    private OnItemClickListener listener;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<CustomGalleryBean> data) {
        selected.clear();
        if (data != null) {
            selected.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<CustomGalleryBean> getSelectedList() {
        return selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return selected.size() < MAX ? selected.size() + 1 : selected.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // a square as wide as its column
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView add = new TextView(context);
        add.setText("+");
        add.setTextSize(32);
        add.setGravity(Gravity.CENTER);
        add.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(cell, image, add);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final boolean isAdd = position >= selected.size();
        holder.add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        holder.image.setImageBitmap(isAdd ? null : BitmapFactory.decodeFile(selected.get(position).sdcardPath));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (isAdd) {
                    listener.onAddClick(position);
                } else {
                    listener.onItemClick(position);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;

        Holder(View cell, ImageView image, TextView add) {
            super(cell);
            this.image = image;
            this.add = add;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onAddClick(int position);
    }
}
