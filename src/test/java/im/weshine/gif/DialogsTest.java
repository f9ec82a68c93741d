/*
 * Tests the login dialog end to end. The dialog is shown over a WebViewActivity, its first
 * platform row is clicked, and the test waits for the dialog's listener to report success. It then
 * checks the stored user and the server's list of users.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.ui.dialog.LoginDialog;

/** The login dialog against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void loginStoresTheUserAndTellsTheCaller() throws Exception {
        // LoginDialog is shown through getSupportFragmentManager, so it needs a fragment-capable
        // host; WebViewActivity serves as that host.
        WebViewActivity host = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
        // A final holder the anonymous listener can write to, readable from the await lambda.
        AtomicBoolean loggedIn = new AtomicBoolean();
        LoginDialog login = new LoginDialog();
        login.setListener(new LoginDialog.LoginDialogListener() {
            @Override
            public void onLoginSuccess() {
                loggedIn.set(true);
            }

            @Override
            public void onCancel() {
            }
        });
        // This precondition ensures the later isLoggedIn() result comes from this login and not
        // from earlier state.
        assertFalse(UserPreference.isLoggedIn());
        login.show(host.getSupportFragmentManager(), "login");
        // show() commits the fragment asynchronously, and getDialog() stays null until the main
        // looper creates it. If it never appears, the cast below fails.
        AppRun.await(() -> login.getDialog() != null, 1000);
        ListView platforms = ((AlertDialog) login.getDialog()).getListView();
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);

        assertTrue(AppRun.await(loggedIn::get, 5000));
        assertTrue(UserPreference.isLoggedIn());
        assertEquals("weixin用户", UserPreference.getNickname());
        // state() is read after the login, so its users array includes any user this login
        // created.
        assertEquals(3, api.server().state().getAsJsonArray("users").size());
    }
}
