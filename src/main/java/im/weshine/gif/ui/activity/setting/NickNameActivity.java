/*
 * Lets the user edit a nickname, submit it to the server and hand it back to the calling screen.
 * start launches the screen for a result with the current name, and initListeners reads that name
 * back to prefill the field. A text watcher shows the clear button only while the field holds
 * text. A save click must pass the checks in onClick (empty, blank, allowed characters, unchanged,
 * no network) before submitNickname posts the change, stores it and finishes with RESULT_OK; every
 * other exit keeps the RESULT_CANCELED set in initWindow.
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
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ToastUtils;

/**
 *	修改昵称的界面
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView saveButton;
	private EditText nameEditText;
	private ImageView clearButton;

	private TextWatcher textWatcher;

	private String defaultName;

	/**
	 * The name travels under the "default_value" extra and is read back in initListeners. The
	 * outcome reaches the caller's onActivityResult with the same requestCode; UserInfoActivity
	 * uses 111.
	 */
	public static void start(final Activity activity,final int requestCode,final String defaultName){
		Intent intent = new Intent(activity,NickNameActivity.class);
		intent.putExtra("default_value",defaultName);
		activity.startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);

		initViews();
		initWindow();
		initListeners();

	}

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		saveButton = findViewById(R.id.btn_store);
		nameEditText = findViewById(R.id.edit_name);
		clearButton = findViewById(R.id.btn_remove_content);
	}

	private void initWindow() {
		setStatusBarColor(android.R.color.white);
		// Preset so that back, system back and the unchanged-name path all report a cancel; the
		// caller returns early on RESULT_CANCELED. Only a successful submit replaces this result.
		setResult(RESULT_CANCELED);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

			@Override
			public void afterTextChanged(final Editable s) {
				// Also runs for the setText in initListeners, so a prefilled name shows the clear
				// button at once.
				if(TextUtils.isEmpty(s)){
					clearButton.setVisibility(View.GONE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		};
		nameEditText.addTextChangedListener(textWatcher);

		defaultName = getIntent().getStringExtra("default_value");
		nameEditText.setText(defaultName);

		// If the caller passed null (UserInfoActivity does when its data has not loaded),
		// defaultName is null and length() throws. The catch leaves the empty field usable with
		// the cursor where it was.
		try
		{
			nameEditText.setSelection(defaultName.length());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if(nameEditText != null){
			// The watcher holds references into this activity, so it is removed before teardown.
			nameEditText.removeTextChangedListener(textWatcher);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_store:
				Editable nameEditable = nameEditText.getText();
				if(TextUtils.isEmpty(nameEditable))
				{
					ToastUtils.show(R.string.name_can_not_null);
					return;
				}
				final String nickname = nameEditable.toString();

				// Separate from the empty check so that a name of only spaces, such as "   ", gets
				// the same "can not be empty" message instead of the character-rule message below.
				if (TextUtils.isEmpty(nickname.trim()))
				{
					ToastUtils.show(R.string.name_can_not_null);
					return;
				}

				if (!nickname.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$"))
				{
					ToastUtils.show("\u6635\u79f0\u53ea\u80fd\u7531\u4e2d\u6587\uff0c\u82f1\u6587\u5b57\u6bcd\u548c\u6570\u5b57\u53ca_\u7ec4\u6210");
					return;
				}

				// An unchanged name needs no request. Finishing keeps RESULT_CANCELED, so the
				// caller leaves its view as it is.
				if(nickname.equals(defaultName)){
					finish();
					return;
				}

				if(NetworkUtils.getNetworkType() == NetworkUtils.NETWORK_NONE){
					ToastUtils.show(R.string.no_network);
					return;
				}

				submitNickname(nickname);
				break;
			case R.id.btn_remove_content:
				// Clearing the text fires afterTextChanged, which hides the clear button again.
				nameEditText.setText(null);
				break;
		}
	}

	private void submitNickname(final String nickname)
	{
		ApiRequest request = new ApiRequest(ApiUrls.UPDATE_PROFILE);
		request.addCommonParams();
		// The loading dialog cannot be dismissed, so the user cannot click save again while a
		// request is in flight. Each callback hides it.
		setLoadingCancelable(false);
		showLoading();
		RequestBuilder builder = new RequestBuilder<>()
				.url(request.build())
				.method("POST")
				.param("field", "nickname")
				.param("profile", nickname)
				.callback(new RequestBuilder.RequestCallback<Object>() {
					@Override
					public void onFailure(final Exception ex) {
						hideLoading();
						// The screen stays open on failure with the entered text, so the user can
						// retry.
						ToastUtils.show(ex.getMessage());
					}

					@Override
					public void onSuccess(final Object result, final BaseBean.Pagination pagination) {
						hideLoading();
						// The local copy is updated only after the server accepts the change.
						// UserInfoActivity's fallback display reads these preferences.
						UserPreference.setNickname(nickname);
						Intent intent = new Intent();
						// UserInfoActivity reads this "name" extra under request code 111.
						intent.putExtra("name",nickname);
						setResult(RESULT_OK,intent);
						finish();
					}
				});
		builder.execute();
	}
}
