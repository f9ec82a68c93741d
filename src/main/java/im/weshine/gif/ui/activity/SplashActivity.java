/*
 * Shows a cached ad image with a four-second skip countdown when a valid ad is stored, or waits
 * about one second without one, then opens the main screen. onCreate checks the saved ad's time
 * window and image file and sets adShown and the countdown; onResume starts the countdown messages
 * and onPause stops them, so the timer freezes while the screen is hidden. Every exit, whether
 * timer, skip or ad tap, goes through finish, which launches MainActivity.
 */
package im.weshine.gif.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.bean.AdInfoL;
import im.weshine.gif.bean.TabsInfo;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.network.RequestBuilder;

import java.io.File;
import java.util.HashMap;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "Splash_activity";

    private ImageView adImage;
    private TextView skipText;
    private RequestBuilder<TabsInfo> adRequest;
    private TabsInfo tabsInfo;
    private AdInfoL adInfo = UserPreference.getAdInfo();
    /**
     * Seconds left on the skip label; lowered to 1 when no ad is shown.
     */
    private int countdown = 4;
    /**
     * Each countdown message shows the remaining seconds and schedules the next one a second
     * later; at zero it finishes. Example with an ad: labels 4s, 3s, 2s, 1s, then finish about
     * four seconds after resume. Without an ad the hidden label gets 1s and the screen finishes
     * one second later.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3245:
                    if (countdown <= 0) {
                        finish();
                    } else {
                        skipText.setText("跳过 " + countdown + "s");
                        countdown = countdown - 1;
                        SplashActivity.this.countdownHandler.sendEmptyMessageDelayed(3245, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * True only when a stored ad inside its time window had its image file found and displayed; it
     * gates ad clicks and the visible countdown.
     */
    private boolean adShown = false;

    public SplashActivity() {
        tabsInfo = null;
    }

    /**
     * Overridden so every way out of the splash opens the main screen and uses the scale-out
     * animation.
     */
    @Override
    public void finish() {
        if (adRequest != null) {
            adRequest.cancel();
        }
        MainActivity.start(this, null);
        super.finish();
        overridePendingTransition(R.anim.activity_none, R.anim.scale_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(android.R.color.white);
        setContentView(R.layout.dialog_splash);
        adImage = findViewById(R.id.image);
        skipText = findViewById(R.id.text_time);

        AdInfoL adInfo = UserPreference.getAdInfo();
        // An ad with no id is ignored. One outside its window (start inclusive, end exclusive), or
        // with no image path, is removed from preferences; one whose image file is missing or
        // empty is kept but not shown.
        if (!TextUtils.isEmpty(adInfo.getId())) {
            long currentTime = System.currentTimeMillis();
            if (!(currentTime < adInfo.getEndDateTime() && currentTime >= adInfo.getStartDateTime())
                    || TextUtils.isEmpty(adInfo.getImage())) {
                UserPreference.clearAdInfo();
            } else {
                File imgFile = new File(adInfo.getImage());
                if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 0L) {
                    adShown = true;
                    adImage.setImageBitmap(BitmapFactory.decodeFile(this.adInfo.getImage()));

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ad_id", adInfo.getId());
                    MobclickAgent.onEvent(this, "ad_show", map);
                }
            }
        }

        // Without an ad the skip label is hidden and the countdown cut to one tick.
        if (!adShown) {
            skipText.setVisibility(View.GONE);
            countdown = 1;
        }

        adImage.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // Removing the pending tick stops the countdown while the screen is hidden, and countdown
        // keeps its value.
        if (countdownHandler != null && countdownHandler.hasMessages(3245)) {
            countdownHandler.removeMessages(3245);
        }
        MobclickAgent.onPageEnd("splash");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("splash");
        // Starts or resumes the countdown at once; the check keeps a second chain of ticks from
        // being queued.
        if (countdownHandler != null && !countdownHandler.hasMessages(3245)) {
            countdownHandler.sendEmptyMessage(3245);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // Taps on the image count only when an ad was displayed.
                if (adShown && adInfo != null) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ad_id", adInfo.getId());
                    MobclickAgent.onEvent(this, "ad_click", map);

                    // Open types 1 and 3 load the ad URL in the in-app web view, and type 2 hands
                    // it to another app with a VIEW intent; other types do nothing and the
                    // countdown continues. Each handled type then finishes, which also starts
                    // MainActivity.
                    switch (adInfo.getOpenType()) {
                        case 1:
                            WebViewActivity.startWithTitle(this, adInfo.getUrl());
                            finish();
                            break;
                        case 2:
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(adInfo.getUrl()));
                            // A link no app opens still moves on to the main screen.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            finish();
                            break;
                        case 3:
                            WebViewActivity.startWithTitle(this, adInfo.getUrl());
                            finish();
                            break;
                    }
                }
                break;
            // The skip label closes the splash at once.
            case R.id.text_time:
                finish();
                break;
        }
    }
}
