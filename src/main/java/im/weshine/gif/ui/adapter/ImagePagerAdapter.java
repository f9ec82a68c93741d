package im.weshine.gif.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.ui.custom.frescozoom.zoomable.ZoomableDraweeView;

/**
 * One zoomable image a page; taps and long presses go to the listener.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;
    private ImageActionListener listener;

    public ImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls == null ? new ArrayList<String>() : urls;
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView image = new ZoomableDraweeView(context);
        image.setImageURI(urls.get(position));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(v);
                }
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onImageLongClick(v);
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface ImageActionListener {
        void onImageClick(View view);

        boolean onImageLongClick(View view);
    }
}
