/*
 * Shows a full-screen, swipeable pager of images passed in a JSBigImage extra, and lets the user
 * share the visible image to QQ or WeChat, save it, or open its link in a web view. start packs
 * the JSBigImage into the launching intent. onCreate then runs initViews, initData and
 * initListeners in that order, because initData writes into the views found first. currentIndex is
 * the shared state: it is seeded from the extra's index, updated on page selection, and read by
 * share and the detail button. Page time is reported to MobclickAgent between onResume and
 * onPause.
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
import im.weshine.gif.bean.ShareContent;
import im.weshine.gif.common.ShareHelper;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.ui.adapter.ImagePagerAdapter;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {

    private TextView qqButton;
    private TextView wechatButton;
    private TextView storeButton;
    private TextView detailButton;
    private TextView positionText;
    private ViewPager viewPager;
    private ArrayList<String> imageUrls;
    private ImagePagerAdapter adapter;
    private JSBigImage bigImage;
    /**
     * Zero-based position of the shown image; the label shows it plus one, so index 2 of a 5-image
     * list reads "3/5".
     */
    private int currentIndex = 0;

    public static void start(Context context, JSBigImage images) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("images", images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the scale-in enter animation applies to this launch; finish
        // pairs it with scale-out.
        overridePendingTransition(R.anim.scale_in, 0);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_big_image);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        qqButton = findViewById(R.id.text_qq);
        wechatButton = findViewById(R.id.text_wechat);
        storeButton = findViewById(R.id.text_store);
        detailButton = findViewById(R.id.text_detail);
        positionText = findViewById(R.id.text_position);
        viewPager = findViewById(R.id.pager);
    }

    private void initData() {
        imageUrls = getIntent().getStringArrayListExtra("images");
        bigImage = (JSBigImage) getIntent().getSerializableExtra("images");
        // When a JSBigImage is present, the URL list is rebuilt from its images and replaces
        // whatever the string-list read returned.
        if (bigImage != null) {
            currentIndex = bigImage.index;
            positionText.setText((currentIndex + 1) + "/" + bigImage.list.size());
            imageUrls = new ArrayList<>();
            for (JSBigImage.Image image : bigImage.list) {
                imageUrls.add(image.url);
            }
        }
        adapter = new ImagePagerAdapter(this, imageUrls);
        viewPager.setAdapter(adapter);
        // Index 0 is already the pager's first item, so only a positive index within the adapter's
        // count moves it; an index of 7 with 5 images leaves page one showing.
        if (currentIndex > 0 && currentIndex < adapter.getCount()) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    private void initListeners() {
        wechatButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes so share and the detail button act on the
                // image on screen.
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
        // Paired with onPageEnd in onPause so the analytics page duration covers only the time in
        // the foreground.
        MobclickAgent.onPageStart("image_preview");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("image_preview");
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every close through finish plays the scale-out exit
        // animation.
        overridePendingTransition(0, R.anim.scale_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.text_qq:
                share("QQ");
                break;
            case R.id.text_store:
                share("DownloadImage");
                break;
            case R.id.text_wechat:
                share("WeChatSession");
                break;

            case R.id.text_detail:
                // The stored link is relative and is appended to the API base URL; nothing opens
                // when the index is out of range, the item is null or its link is empty.
                if(bigImage != null && bigImage.list != null){
                    //跳转链接
                    if (currentIndex >= 0 && currentIndex < bigImage.list.size() &&
                            bigImage.list.get(currentIndex) != null && !StringUtils.isEmpty(bigImage.list.get(currentIndex).link)) {
                        WebViewActivity.start(this, ApiUrls.getBaseUrl() + bigImage.list.get(currentIndex).link);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void share(String platform) {
        // Returns without sharing when there are no URLs or the index is past the end; otherwise
        // the current page's URL becomes the shared image.
        if (imageUrls == null || currentIndex >= imageUrls.size()) {
            return;
        }
        ShareContent content = new ShareContent();
        content.type = "image";
        content.image = imageUrls.get(currentIndex);
        content.platform = platform;

        // Logs the platform and content type as a share_pre event before the content is handed to
        // ShareHelper.
        HashMap<String, String> map = new HashMap<>();
        map.put("shareMethodType", content.platform);
        map.put("shareContentType", content.type);
        MobclickAgent.onEvent(this, "share_pre", map);

        ShareHelper.share(this, content);
    }
}
