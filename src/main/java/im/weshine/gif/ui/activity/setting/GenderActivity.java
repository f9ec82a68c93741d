/*
 * Lets the user pick a gender, 1 or 2, starting from the value passed to start and shown by a
 * check icon on the chosen button. A tap on the other option checks the network, marks it at once
 * and posts it to ApiUrls.userProfile. Success stores it in UserPreference and finishes with
 * RESULT_OK and a "gender" extra; failure marks the field's value again. The gender field keeps
 * the starting value and is not changed here, so it is what a failure reverts to.
 */
package im.weshine.gif.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.weshine.gif.R;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ToastUtils;

public class GenderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView boyButton, girlButton;

    private int gender;

    private Drawable selectedIcon;

    public static void start(Activity activity, int requestCode, int defaultGender){
        Intent starter = new Intent(activity, GenderActivity.class);
        starter.putExtra("default_value", defaultGender);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        boyButton = findViewById(R.id.btn_boy);
        girlButton = findViewById(R.id.btn_girl);
    }

    private void initData() {
        setStatusBarColor(android.R.color.white);
        setResult(RESULT_CANCELED);

        // A missing extra gives 0, for which updateSelection marks neither button.
        gender = getIntent().getIntExtra("default_value", 0);
        updateSelection(gender);
    }

    /**
     * Puts the check icon at the right of the matching button and clears the other; any value but
     * 1 or 2 leaves both buttons as they are. The icon is loaded once and given its intrinsic
     * bounds, which setCompoundDrawables needs before it draws a drawable.
     */
    private void updateSelection(int gender){
        if(selectedIcon == null) {
            selectedIcon = getResources().getDrawable(R.drawable.selected_1);
            selectedIcon.setBounds(0, 0, selectedIcon.getIntrinsicWidth(), selectedIcon.getIntrinsicHeight());
        }
        switch (gender){
            case 1://男
                boyButton.setCompoundDrawables(null, null, selectedIcon, null);
                girlButton.setCompoundDrawables(null, null, null, null);
                break;
            case 2://女
                girlButton.setCompoundDrawables(null, null, selectedIcon, null);
                boyButton.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_boy:
                // Tapping the option already held does nothing, so no request is sent for an
                // unchanged value.
                if (gender != 1){
                    saveGender(1);
                }
                break;
            case R.id.btn_girl:
                if (gender != 2) {
                    saveGender(2);
                }
                break;
            default:
        }
    }

    /**
     * 存储性别
     * @param gender  0 未设定 1 男 2 女
     */
    private void saveGender(final int gender) {
        //1、判断网络
        if(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE){
            ToastUtils.show(R.string.no_network);
            return;
        }
        //2、修改选中状态
        updateSelection(gender);
        //3、开始存储
        ApiRequest request = new ApiRequest(ApiUrls.userProfile);
        request.addCommonParams();
        // The loading view cannot be dismissed, so the user waits for the request to end before
        // acting again.
        setLoadingCancelable(false);
        showLoading();
        // The parameter gender shadows the field: the request and onSuccess use the new value,
        // while onFailure names GenderActivity.this.gender to reach the old one.
        new RequestBuilder<>()
                .url(request.build())
                .method("POST")
                .param("field", "gender")
                .param("profile", String.valueOf(gender))
                .callback(new RequestBuilder.RequestCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        hideLoading();
                        ToastUtils.show(e.getMessage());
                        // The saved choice is marked again, since this one was not stored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUiThread runs this view change on the main thread whatever
                                // thread delivers onFailure.
                                updateSelection(GenderActivity.this.gender);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object o, BaseBean.Pagination pagination) {
                        hideLoading();
                        UserPreference.saveGender(gender);

                        Intent intent = new Intent();
                        intent.putExtra("gender", gender);

                        setResult(RESULT_OK, intent);
                        // Finishing right after setResult hands the new gender to the caller's
                        // onActivityResult.
                        finish();
                    }
                })
                .execute();
    }
}
