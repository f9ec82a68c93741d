/*
 * Shows an about screen with the app version and two actions: the back button closes the screen
 * and the order button opens WebViewActivity on ApiUrls.orderUrl. onCreate must look up the views
 * before initData writes the version text and before bindListeners attaches the click handler.
 * Page time is reported to MobclickAgent under "about", started in onResume and ended in onPause.
 */
package im.weshine.gif.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.utils.AppConstants;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private View orderButton;
    private View backButton;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        orderButton = findViewById(R.id.btn_order);
        backButton = findViewById(R.id.btn_back);
        versionText =  findViewById(R.id.text_version_name);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("about");
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("about");
        super.onResume();
    }

    private void initData() {
        setStatusBarColor(android.R.color.white);

        // Joins the localized label and AppConstants.versionName with one space, so a label
        // "Version" and a version name "2.1" show as "Version 2.1".
        versionText.setText(getResources().getString(R.string.current_version_name) + " " + AppConstants.versionName);
    }

    private void bindListeners() {
        orderButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_order:
                WebViewActivity.start(AboutActivity.this, ApiUrls.orderUrl);
                break;
            default:
        }
    }
}
