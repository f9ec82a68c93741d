/*
 * Supplies cells for a multi-column list of GifItems, each half the screen width and as tall as
 * its own height-to-width ratio gives. It reads the caller's list directly, so changes made there
 * show after notifyDataSetChanged. Each time a cell is bound, ConfigManager's auto-play setting
 * decides whether it shows the animated GIF in a GifImageView or the still image in a plain
 * ImageView, and the other view is hidden.
 */
package im.weshine.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ImageGridAdapter extends BaseAdapter{


    /**
     * Keeps the two views of an inflated cell and is stored as the cell's tag, so a recycled cell
     * skips the view lookups.
     */
    static class ViewHolder {
        ImageView imageView;
        GifImageView gifImageView;

        }

    //给Adapter设置名字，便于Log过滤
    private static final String TAG = "ImageGridAdapter";
    private static final boolean DEBUG = true;
    private LayoutInflater mLayoutInflater;
    private ArrayList<GifItem> mGifIList;
    private int screenwidth = 0;
    private DisplayImageOptions options = null;
    private ImageLoader mLoader = ImageLoader.getInstance();

    public ImageGridAdapter(Context context , ArrayList<GifItem> GifList) {
        mGifIList = GifList;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The context must be an AppCompatActivity; the screen width is read once here and reused
        // for every cell.
        AppCompatActivity activity = (AppCompatActivity)context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenwidth = displaymetrics.widthPixels;

        mLayoutInflater = LayoutInflater.from(context);

        // Disk caching must stay on because onLoadingComplete reads the GIF file back from the
        // disk cache.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mGifIList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;

        if (convertview == null) {

            convertview = mLayoutInflater.inflate(R.layout.item_image, null);
            holder = new ViewHolder(); // 如果为空，则新建ViewHolder
            holder.imageView = (ImageView) convertview
                    .findViewById(R.id.imageView); // 加载显示gif的ImageView
            holder.gifImageView = convertview.findViewById(R.id.gif_imageView);


            convertview.setTag(holder);

        } else {

            holder = (ViewHolder) convertview.getTag();
        }



        final GifItem gifItem = mGifIList.get(position);

        // Example: with a 1080 px screen each cell is 540 px wide, and an item of 200 by 300 has a
        // ratio of 1.5, so its height is 810 px.
        float whRate = gifItem.height / gifItem.width;


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gifImageView.getLayoutParams();

        int imagewidth = this.screenwidth / 2;

        params.width = imagewidth;
        params.height = (int)((float)imagewidth * whRate);

        ImageView imageview = holder.imageView;

        final GifImageView gifview = holder.gifImageView;

        // Both views share one params object, so whichever is shown gets the same size.
        imageview.setLayoutParams(params);
        gifview.setLayoutParams(params);

        // Visibility is reset on every bind because a recycled cell keeps the state of the item it
        // showed before.
        imageview.setVisibility(View.GONE);

        gifview.setVisibility(View.VISIBLE);

        Log.i("autoplay", "is auto play:" + ConfigManager.getInstance().getAutoPlay());

        if (ConfigManager.getInstance().getAutoPlay()) {

            ImageLoader.getInstance().displayImage(mGifIList.get(position).imageUrl, gifview, this.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Sets the cached file as a URI so the GifImageView plays the animation
                    // instead of showing the single decoded Bitmap.
                    File filepath = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    gifview.setImageURI(Uri.fromFile(filepath));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageview.setVisibility(View.VISIBLE);
            gifview.setVisibility(View.GONE);
            mLoader.displayImage(mGifIList.get(position).stillImageUrl, holder.imageView, this.options);

        }




        return convertview;
    }

}
