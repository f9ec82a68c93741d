/*
 * Shows the avatar, nickname, gender and introduction for the stored token and uid, and opens a
 * separate editor screen for each of them. loadUserInfo fetches the profile from the server. On
 * success it caches the profile in UserPreference; on failure it falls back to the cached
 * preference values. Either way, the views are filled on the UI thread. The userInfo field is the
 * shared in-memory copy. onClick passes its current values to the editors under request codes 111,
 * 222, 333 and 444, and onActivityResult writes each returned value back into both userInfo and
 * the matching view.
 */
package im.weshine.gif.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import im.weshine.gif.R;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.UserInfo;
import im.weshine.gif.common.UiTask;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.utils.ImageLoader;
import im.weshine.gif.utils.ThreadUtils;

/**
 *	显示并修改用户信息的界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private RelativeLayout avatarLayout;
    private SimpleDraweeView avatarView;

    private RelativeLayout nicknameLayout;
    private TextView nicknameView;

    private RelativeLayout genderLayout;
    private TextView genderView;

    private View introduceLayout;
    private TextView introduceView;

    /**
     * Stays null until the first load callback runs, so every reader checks for null.
     */
    private UserInfo userInfo;

    public static void start(final Context context)
    {
        context.startActivity(new Intent(context,UserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initViews();
        loadUserInfo();
        initListeners();
    }

    private void initViews()
    {
        backButton = findViewById(R.id.btn_back);

        avatarLayout = findViewById(R.id.btn_change_avatar);
        avatarView = findViewById(R.id.image_head);

        nicknameLayout = findViewById(R.id.btn_change_nickname);
        nicknameView = findViewById(R.id.text_nickname);

        genderLayout = findViewById(R.id.btn_change_gender);
        genderView = findViewById(R.id.text_gender);

        introduceLayout = findViewById(R.id.btn_change_synopsis);
        introduceView = findViewById(R.id.text_introduce);
    }

    /**
     * The status bar colour is set here, not in initViews, so it happens before the request
     * starts.
     */
    private void loadUserInfo()
    {
        setStatusBarColor(android.R.color.white);

        ApiRequest request = new ApiRequest(ApiUrls.USER_INFO);
        request.addParam("token", UserPreference.getToken());
        request.addParam("uid", UserPreference.getUid());

        RequestBuilder builder = new RequestBuilder<UserInfo>()
                .url(request.build())
                .type(new TypeToken<BaseBean<UserInfo>>(){}.getType())
                .callback(new RequestBuilder.RequestCallback<UserInfo>()
                {
                    @Override
                    public void onFailure(final Exception ex)
                    {
                        // The null check keeps a profile that is already loaded. Without it, a
                        // later failure would overwrite the fields with cached values. The first
                        // failure builds a profile from whatever the preferences last stored.
                        if(userInfo == null)
                        {
                            userInfo = new UserInfo();
                            userInfo.avatar = UserPreference.getAvatar();
                            userInfo.nickname = UserPreference.getNickname();
                            userInfo.gender = UserPreference.getGender();
                            userInfo.introduce = UserPreference.getIntroduce();
                        }

                        // The view updates are posted to the main thread rather than done directly
                        // inside the callback.
                        ThreadUtils.runOnUiThread(new UiTask() {
                            @Override
                            protected void run()
                            {
                                // An empty or null avatar URL shows the bundled default image
                                // instead of requesting nothing.
                                if(!TextUtils.isEmpty(userInfo.avatar))
                                {
                                    ImageLoader.loadImage(avatarView,userInfo.avatar);
                                }
                                else
                                {
                                    avatarView.setImageResource(R.drawable.default_avatar);
                                }

                                nicknameView.setText(userInfo.nickname);

                                updateGender(userInfo.gender);

                                introduceView.setText(userInfo.introduce);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final UserInfo result, final BaseBean.Pagination pagination)
                    {
                        // A null result changes nothing, so the views keep their layout defaults
                        // and userInfo may stay null. The click and result handlers cope with that
                        // null.
                        if(result != null)
                        {
                            // The profile is saved before it is shown, so the onFailure fallback
                            // of a later visit has these values.
                            UserPreference.saveUserInfo(result);
                            userInfo = result;

                            ThreadUtils.runOnUiThread(new UiTask() {
                                @Override
                                protected void run()
                                {
                                    if(!TextUtils.isEmpty(userInfo.avatar))
                                    {
                                        ImageLoader.loadImage(avatarView,userInfo.avatar);
                                    }
                                    else
                                    {
                                        avatarView.setImageResource(R.drawable.default_avatar);
                                    }

                                    nicknameView.setText(userInfo.nickname);

                                    updateGender(userInfo.gender);

                                    introduceView.setText(userInfo.introduce);
                                }
                            });
                        }
                    }
                });
        builder.execute();
    }

    /**
     * 1为男，2为女
     * @param gender
     */
    private void updateGender(final int gender)
    {
        // Any value other than 1 or 2 leaves genderText null, and the view is cleared. For
        // example, the default 0 from a result without a "gender" extra shows an empty gender.
        String genderText = null;
        switch (gender)
        {
            case 1:
                genderText = getResources().getString(R.string.boy);
                break;
            case 2:
                genderText = getResources().getString(R.string.girl);
                break;
        }
        genderView.setText(genderText);
    }

    private void initListeners()
    {
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change_avatar:
                // Each editor gets the current value, or null or 0 while no profile has loaded.
                // Each request code here matches a case in onActivityResult.
                AvatarActivity.start(this,444,userInfo!=null?userInfo.avatar:null);
                break;
            case R.id.btn_change_gender:
                GenderActivity.start(this,333,userInfo == null?0:userInfo.gender);
                break;
            case R.id.btn_change_nickname:
                NickNameActivity.start(this,111,userInfo!= null?userInfo.nickname:null);
                break;
            case R.id.btn_change_synopsis:
                IntroductionActivity.start(this,222,userInfo != null? userInfo.introduce:null);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // This covers the back button and the unchanged-nickname path in NickNameActivity, which
        // both keep that screen's preset RESULT_CANCELED.
        if(resultCode == RESULT_CANCELED)
        {
            return;
        }

        switch (requestCode)
        {
            case 111:
                if(data != null)
                {
                    String nickname = data.getStringExtra("name");
                    // A blank name is ignored. When userInfo is still null, only the view changes,
                    // so a later onClick passes null again.
                    if(nickname != null && !TextUtils.isEmpty(nickname.trim()))
                    {
                        if(userInfo != null)
                        {
                            userInfo.nickname = nickname;
                        }
                        nicknameView.setText(nickname);
                    }
                }
                break;
            case 333:
                if(data != null)
                {
                    final int gender = data.getIntExtra("gender",0);
                    if(userInfo != null)
                    {
                        userInfo.gender = gender;
                    }
                    updateGender(gender);
                }
                break;
            case 444:
                if(data != null)
                {
                    String avatar = data.getStringExtra("avatar");
                    // Unlike the other cases, the avatar view updates only when userInfo exists. A
                    // new avatar returned before the profile loads is not shown.
                    if(avatar != null && !TextUtils.isEmpty(avatar.trim()) && userInfo!= null)
                    {
                        userInfo.avatar = avatar;
                        ImageLoader.loadImage(avatarView,avatar);
                    }
                }
                break;
            case 222:
                if(data != null){
                    // No null or blank check is made here. A missing "introduction" extra clears
                    // both the field and the view.
                    String content = data.getStringExtra("introduction");
                    if(userInfo != null){
                        userInfo.introduce = content;
                    }
                    introduceView.setText(content);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
