/*
 * Shows a full-screen pager of post images from a JSBigImage extra. Tapping an image or the close
 * button closes it, and a long press or the more button opens a share dialog for the visible
 * image. onCreate runs initViews, initData and initListeners in order; initListeners must come
 * after initData because it attaches the image action listener to the adapter created there.
 * bigImage and reportId are filled once in initData and read by showShareDialog, which adds a
 * report option when the post carries a reportId. Page time is reported to MobclickAgent between
 * onResume and onPause.
 */
package im.weshine.gif.ui.activity.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.bean.JSBigImage;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.ui.adapter.ImagePagerAdapter;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.dialog.ShareDialog;
import im.weshine.gif.utils.NetworkUtils;

import java.util.ArrayList;

public class MediaBrowseActivity extends BaseActivity implements View.OnClickListener {

    private TextView positionText;
    private ViewPager viewPager;
    private View moreButton;
    private View closeButton;
    private ArrayList<String> imageUrls;
    private ImagePagerAdapter adapter;
    private JSBigImage bigImage;
    /**
     * Copied from the extra; a value with non-whitespace text adds the report entry to the share
     * dialog.
     */
    private String reportId;
    private int currentIndex = 0;

    public static void start(Context context, JSBigImage images) {
        Intent intent = new Intent(context, MediaBrowseActivity.class);
        intent.putExtra("images", images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.scale_in, 0);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_browse);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        positionText = findViewById(R.id.text_position);
        viewPager = findViewById(R.id.pager);
        moreButton = findViewById(R.id.btn_more);
        closeButton = findViewById(R.id.btn_close);
    }

    private void initData() {
        bigImage = (JSBigImage) getIntent().getSerializableExtra("images");
        // Without a list, imageUrls stays null, the adapter is built from null, and the label
        // keeps its layout text.
        if (bigImage != null && bigImage.list != null) {
            reportId = bigImage.reportId;
            currentIndex = bigImage.index;
            positionText.setText((currentIndex + 1) + "/" + bigImage.list.size());
            imageUrls = new ArrayList<>();
            for (JSBigImage.Image image : bigImage.list) {
                imageUrls.add(image.url);
            }
        }
        adapter = new ImagePagerAdapter(this, imageUrls);
        viewPager.setAdapter(adapter);
        // Position 0 is the pager's default, so only a positive in-range index moves it; an
        // out-of-range index stays on the first page.
        if (currentIndex > 0 && currentIndex < adapter.getCount()) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    private void initListeners() {
        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Must run after the adapter exists. A tap on an image closes the browser, while a long
        // press calls NetworkUtils.performFeedback, opens the share dialog, and returns true to
        // consume the event.
        adapter.setImageActionListener(new ImagePagerAdapter.ImageActionListener() {
            @Override
            public void onImageClick(View view) {
                finish();
            }

            @Override
            public boolean onImageLongClick(View view) {
                NetworkUtils.performFeedback(MediaBrowseActivity.this);
                showShareDialog();
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex tracks swipes, but only the position label reads it here.
                currentIndex = position;
                if (imageUrls != null) {
                    positionText.setText((position + 1) + "/" + imageUrls.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page duration covers only foreground
        // time.
        MobclickAgent.onPageStart("post_image_preview");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("post_image_preview");
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                showShareDialog();
                break;
            case R.id.btn_close:
                finish();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // With no images there is nothing to share.
        if (bigImage == null || bigImage.list == null || bigImage.list.isEmpty()) {
            return;
        }
        // Builds the share request with seven fixed targets in this order, and "report" appended
        // as the eighth only when reportId has non-whitespace text; a reportId of "  " adds
        // nothing.
        ShareDialog shareDialog = new ShareDialog(this);
        JSShare jsShare = new JSShare(true);
        jsShare.type = "image";
        jsShare.platform = new ArrayList<>();
        jsShare.platform.add("QQ");
        jsShare.platform.add("WeChatSession");
        jsShare.platform.add("WeChatTimeline");
        jsShare.platform.add("QZone");
        jsShare.platform.add("WeiBo");
        jsShare.platform.add("DingTalk");
        jsShare.platform.add("store");
        if (reportId != null && reportId.trim().isEmpty() == false) {
            jsShare.platform.add("report");
            jsShare.data.reportId = reportId;
        }
        // Uses the pager's current item directly rather than currentIndex.
        jsShare.data.url = bigImage.list.get(viewPager.getCurrentItem()).url;
        // The data is set before show so the dialog opens with the full target list and the
        // current image URL.
        shareDialog.setShareData(jsShare, null);
        shareDialog.show();
    }

    @Override
    public void finish() {
        // Applied after super.finish so every close through finish, including a tap on an image,
        // plays the scale-out animation.
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}
