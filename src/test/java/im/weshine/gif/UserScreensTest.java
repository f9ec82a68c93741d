/*
 * Drives the signed-in user's editing screens, phone binding, withdrawal, real-name certification
 * and logout under Robolectric against the ApiStandIn server. Before each test the first user's
 * JSON is taken from the server state and that user's uid and token are stored in UserPreference.
 * Each test clicks the screen's views, then polls with AppRun.await until the screen finishes or a
 * condition holds, because the answers arrive later. It then checks up to three places: the result
 * intent, the server's user object and the locally stored user. The server-side checks read fields
 * off me after a request, so they rely on me being the object the server changes.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import im.weshine.gif.bean.Resource;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.phoneBind.PhoneBindActivity;
import im.weshine.gif.ui.activity.realname.CertificationCallbackActivity;
import im.weshine.gif.ui.activity.realname.UserRealNameViewModel;
import im.weshine.gif.ui.activity.setting.AvatarActivity;
import im.weshine.gif.ui.activity.setting.GenderActivity;
import im.weshine.gif.ui.activity.setting.IntroductionActivity;
import im.weshine.gif.ui.activity.setting.NickNameActivity;
import im.weshine.gif.ui.activity.setting.SettingActivity;
import im.weshine.gif.ui.activity.withdrawal.WithdrawalActionActivity;
import im.weshine.gif.utils.AppConstants;

/** The user's screens against the API stand-in, signed in as the seed's first user. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();
    /**
     * JSON of the first user in the server's "users" array; tests read it after a request, and the
     * withdrawal test writes identity into it before opening its screen.
     */
    private JsonObject me;

    @Before
    public void signIn() throws Exception {
        me = api.server().state().getAsJsonArray("users").get(0).getAsJsonObject();
        // Stored before each screen opens; the refusal test logs out and stores another token
        // instead.
        UserPreference.login("u1001", "token-u1001");
    }

    /**
     * Sets the target class on the caller's intent, so callers only add extras, and runs
     * Robolectric's setup(), which takes the activity through create, start and resume before it
     * is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void eachEditorSavesItsFieldOnTheServerAndReturnsIt() throws Exception {
        // Opened with 1 as the current value; the girl button is expected to give 2, both in the
        // result extra "gender" and on the server.
        GenderActivity gender = start(GenderActivity.class, new Intent().putExtra("default_value", 1));
        gender.findViewById(R.id.btn_girl).performClick();
        // Waits up to 5000 ms for the save to come back and the screen to finish itself; false
        // means it never finished.
        assertTrue(AppRun.await(gender::isFinishing, 5000));
        assertEquals(2, shadowOf(gender).getResultIntent().getIntExtra("gender", 0));
        assertEquals(2, me.get("gender").getAsInt());

        NickNameActivity nickname = start(NickNameActivity.class, new Intent().putExtra("default_value", "小萌"));
        ((EditText) nickname.findViewById(R.id.edit_name)).setText("大萌");
        nickname.findViewById(R.id.btn_store).performClick();
        assertTrue(AppRun.await(nickname::isFinishing, 5000));
        assertEquals("大萌", shadowOf(nickname).getResultIntent().getStringExtra("name"));
        assertEquals("大萌", me.get("nickname").getAsString());
        // A new nickname is also written to the local preference, which the gender and
        // introduction checks do not look at.
        assertEquals("大萌", UserPreference.getNickname());

        IntroductionActivity introduction = start(IntroductionActivity.class, new Intent().putExtra("default_value", ""));
        ((EditText) introduction.findViewById(R.id.edit_content)).setText("天天做动图");
        introduction.findViewById(R.id.btn_store).performClick();
        assertTrue(AppRun.await(introduction::isFinishing, 5000));
        assertEquals("天天做动图", shadowOf(introduction).getResultIntent().getStringExtra("introduction"));
        assertEquals("天天做动图", me.get("introduce").getAsString());

        // The avatar is set in two hops that the test answers itself: the album pick, then the
        // crop, each started for a result.
        AvatarActivity avatar = start(AvatarActivity.class, new Intent().putExtra("url", ""));
        File cropped = new File(AppConstants.tempDir, "head.png");
        ShadowActivity shadowAvatar = shadowOf(avatar);
        avatar.findViewById(R.id.btn_more).performClick();
        avatar.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowAvatar.getNextStartedActivityForResult().intent;
        // The chosen picture is only a content URI; the screen is expected to pass it on by
        // starting the crop, which the next line reads.
        shadowAvatar.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowAvatar.getNextStartedActivityForResult().intent;
        // The crop's output is written by the test, as an 8 by 8 PNG in tempDir/head.png, before
        // the crop result arrives, because the screen uploads that file when the result comes
        // back.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowAvatar.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload finishes later, so the result intent is polled for rather than read at once.
        assertTrue(AppRun.await(() -> shadowAvatar.getResultIntent() != null, 5000));
        String url = shadowAvatar.getResultIntent().getStringExtra("avatar");
        assertEquals(me.get("avatar").getAsString(), url);
        assertEquals(url, UserPreference.getAvatar());
        // Uploads are keyed by the last path segment of the avatar URL; a non-empty byte array
        // shows the PNG reached the server.
        assertTrue(api.server().uploads().get(Uri.parse(url).getLastPathSegment()).length > 0);
    }

    /**
     * A token that the server refuses must leave the server, the local nickname and the open
     * screen as they were.
     */
    @Test
    public void aChangeTheServerRefusesIsNotSaved() throws Exception {
        // Logging out first clears the stored user, which is why the local nickname is later
        // expected to be empty.
        UserPreference.logout();
        UserPreference.login("u1001", "token-expired");
        NickNameActivity nickname = start(NickNameActivity.class, new Intent().putExtra("default_value", "小萌"));
        ((EditText) nickname.findViewById(R.id.edit_name)).setText("大萌");
        nickname.findViewById(R.id.btn_store).performClick();
        // The refusal is seen only as the text of the latest toast, polled for up to 5000 ms.
        assertTrue(AppRun.await(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(nickname.isFinishing());
        assertEquals("小萌", me.get("nickname").getAsString());
        assertEquals("", UserPreference.getNickname());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneBindsThePhone() throws Exception {
        PhoneBindActivity bind = start(PhoneBindActivity.class, new Intent());
        // a number of ten digits gets no code
        ((EditText) bind.findViewById(R.id.etPhone)).setText("1391234567");
        bind.findViewById(R.id.vSendVerifyCode).performClick();
        ((EditText) bind.findViewById(R.id.etPhone)).setText("13912345678");
        bind.findViewById(R.id.vSendVerifyCode).performClick();
        // codeSentTo gives null until the server has sent a code to that number, so this waits for
        // the eleven-digit one.
        assertTrue(AppRun.await(() -> api.server().codeSentTo("13912345678") != null, 5000));
        // By the time the valid number has its code, the ten-digit one still has none.
        assertNull(api.server().codeSentTo("1391234567"));
        // The wrong code is picked to differ from the sent one: a sent 000000 gives 111111, and
        // any other, such as 482913, gives 000000.
        String code = api.server().codeSentTo("13912345678");

        ((EditText) bind.findViewById(R.id.etCode)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.vSubmit).performClick();
        // A refused code shows a dialog on the screen and leaves the server's phone empty.
        assertTrue(AppRun.await(() -> bind.getDialog() != null && bind.getDialog().isShowing(), 5000));
        assertEquals("", me.get("phone").getAsString());

        ((EditText) bind.findViewById(R.id.etCode)).setText(code);
        bind.findViewById(R.id.vSubmit).performClick();
        assertTrue(AppRun.await(bind::isFinishing, 8000));
        assertEquals("13912345678", me.get("phone").getAsString());
        // The bound number also reaches the userInfo live data.
        assertEquals("13912345678", UserPreference.userInfo.getValue().phone);
    }

    @Test
    public void aWithdrawalMovesTheBalance() throws Exception {
        // Gives the server's user identity 1, the value that certification sets in the
        // certification test, before the screen opens.
        me.addProperty("identity", 1);
        WithdrawalActionActivity withdrawal = start(WithdrawalActionActivity.class, new Intent());
        ((EditText) withdrawal.findViewById(R.id.etPhone)).setText("13800000001");
        ((EditText) withdrawal.findViewById(R.id.etAliPay)).setText("me@alipay.example");
        // The button is polled until it is enabled, up to 2000 ms, as the screen is expected to
        // enable it once both fields are filled.
        assertTrue(AppRun.await(() -> withdrawal.findViewById(R.id.vWithdrawal).isEnabled(), 2000));
        withdrawal.findViewById(R.id.vWithdrawal).performClick();
        assertTrue(AppRun.await(withdrawal::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(withdrawal).getResultCode());
        // The whole balance moves: the server's amount_money drops to "0.00".
        assertEquals("0.00", me.get("amount_money").getAsString());
    }

    @Test
    public void certificationCallbackStoresItsContentAndCertifies() throws Exception {
        // a link back with no answer, as when the user cancels there, publishes none
        Intent cancelled = new Intent(Intent.ACTION_VIEW, Uri.parse("gifapp://certification"));
        // With no biz_content the callback activity finishes at once and the stored content stays
        // empty.
        assertTrue(Robolectric.buildActivity(CertificationCallbackActivity.class, cancelled).setup().get().isFinishing());
        assertEquals("", UserPreference.bizContent.getValue());

        // The view model is used with no activity; submitCertification sends a name and ID number
        // and publishes the certification URL as a Resource, polled here until SUCCESS.
        UserRealNameViewModel model = new UserRealNameViewModel();
        model.submitCertification("张三", "11010119900307001X");
        assertTrue(AppRun.await(() -> model.getCertificationUrl().getValue() != null
                && model.getCertificationUrl().getValue().getStatus() == Resource.State.SUCCESS, 5000));

        // the certification page comes back with the id it was opened for
        String content = "{\"certify_id\":\"" + Uri.parse(model.getCertificationUrl().getValue().getData()).getQueryParameter("certify_id") + "\"}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gifapp://certification?biz_content=" + content));
        // The callback activity stores the biz_content query value as given, here the JSON that
        // carries the same certify_id.
        Robolectric.buildActivity(CertificationCallbackActivity.class, link).setup();
        assertEquals(content, UserPreference.bizContent.getValue());

        // Verifying sends the stored content back; on success the server's identity becomes 1 and
        // the stored content is cleared to empty.
        model.verifyCertificationCallback(UserPreference.bizContent.getValue());
        assertTrue(AppRun.await(() -> model.getCertificationResult().getValue() != null
                && model.getCertificationResult().getValue().getStatus() == Resource.State.SUCCESS, 5000));
        assertEquals(1, me.get("identity").getAsInt());
        assertEquals("", UserPreference.bizContent.getValue());
    }

    @Test
    public void logoutClearsTheUser() {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // Checked straight after the click with no waiting, so logging out must clear the
        // preference and the phone text at once.
        setting.findViewById(R.id.btn_logout).performClick();
        assertFalse(UserPreference.isLoggedIn());
        assertNull(UserPreference.getUser());
        assertEquals("", ((TextView) setting.findViewById(R.id.tvPhone)).getText().toString());
    }
}
