/*
 * Edits the user's introduction text, starting from the value passed to start, and saves it
 * through ApiUrls.userProfile under the field "introduce". A TextWatcher keeps a remaining-length
 * counter current and is removed in onDestroy. Store finishes at once when the text equals the
 * starting value, refuses without a network, and otherwise posts the text. Success saves it to
 * UserPreference and finishes with RESULT_OK and an "introduction" extra; failure only shows the
 * error and keeps the screen open.
 */
package im.weshine.gif.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class IntroductionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView storeButton, countText;

    private EditText contentEdit;

    private TextWatcher textWatcher;

    private String defaultValue;

    public static void start(Activity activity, int requestCode, String defaultValue) {
        Intent starter = new Intent(activity, IntroductionActivity.class);
        starter.putExtra("default_value", defaultValue);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        storeButton = findViewById(R.id.btn_store);
        contentEdit = findViewById(R.id.edit_content);
        countText = findViewById(R.id.text_text_num);
    }

    private void initData() {
        setStatusBarColor(android.R.color.white);
        // Default result, so going back without a successful save reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts each character below 128 as one unit and each other character as two,
                // then shows 50 minus half the total, rounded down by integer division. Example:
                // "ab" plus one Chinese character gives 1 + 1 + 2 = 4 units and shows 48; "abc"
                // gives 3 units, 3 / 2 = 1, and shows 49. The char array only supplies the length.
                int num = 0;
                char[] words = new char[s.length()];
                for (int i = 0; i < words.length; i++) {
                    char word = s.charAt(i);
                    if (word < 128) {
                        num += 1;
                    } else {
                        num += 2;
                    }
                }
                countText.setText(String.valueOf(50 - num/2));
            }
        };
        // The watcher is attached before the default text is set, so the counter already reflects
        // that text when the screen opens.
        contentEdit.addTextChangedListener(textWatcher);

        defaultValue = getIntent().getStringExtra("default_value");
        contentEdit.setText(defaultValue);
        // If no "default_value" extra was passed, defaultValue is null and length() throws; the
        // catch leaves the cursor where setText put it.
        try {
            contentEdit.setSelection(defaultValue.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (contentEdit != null) {
            contentEdit.removeTextChangedListener(textWatcher);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_remove_content:
                contentEdit.setText(null);
                break;
            case R.id.btn_store:
                //1、获取input的内容
                Editable editable = contentEdit.getText();
                // Empty input becomes "" so equals() compares a real string; with a null
                // defaultValue even an empty text counts as changed and is posted.
                String introduction = TextUtils.isEmpty(editable) ? "" : editable.toString();
                //2、判断用户是否修改了内容
                if (introduction.equals(defaultValue)) {
                    finish();
                    break;
                }
                //3、判断网络
                if (NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE) {
                    ToastUtils.show(R.string.no_network);
                    break;
                }
                //4、存储用户修改的个性签名
                saveIntroduction(introduction);
                break;
            default:
        }
    }

    /**
     * 存储个性签名
     *
     * @param introduction 要存储的个性签名
     */
    private void saveIntroduction(final String introduction) {
        // Sends the whole text, which may be empty, as "profile" with the common parameters,
        // behind a loading view the user cannot cancel.
        ApiRequest request = new ApiRequest(ApiUrls.userProfile);
        request.addCommonParams();
        setLoadingCancelable(false);
        showLoading();
        new RequestBuilder<>()
                .url(request.build())
                .method("POST")
                .param("field", "introduce")
                .param("profile", introduction)
                .callback(new RequestBuilder.RequestCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        hideLoading();
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object o, BaseBean.Pagination pagination) {
                        hideLoading();
                        UserPreference.saveIntroduction(introduction);

                        Intent intent = new Intent();
                        intent.putExtra("introduction", introduction);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .execute();
    }
}
