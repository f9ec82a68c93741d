/*
 * Covers the work done at app start. The splash screen shows a cached ad only inside its date
 * window and clears it outside. A click on the ad still leads to MainActivity when no activity
 * resolves its link. The update dialog appears only for a newer versionCode, and MainActivity
 * fetches the ad list and caches its image. saveAd writes a small PNG and stores an AdInfoL whose
 * window is formatted with FORMAT, and the update test edits the server state's update object
 * before each start.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.weshine.gif.bean.AdInfoL;
import im.weshine.gif.bean.AdsInfo;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.MainActivity;
import im.weshine.gif.ui.activity.SplashActivity;
import im.weshine.gif.utils.AppConstants;

/** The start's own jobs: the splash ad, the update check and the ad list. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The ad window's start and end are stored as text in this pattern, to the second.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void cachedAdShowsInsideItsWindowAndIsClearedOutsideIt() throws Exception {
        long now = System.currentTimeMillis();
        // The window opened a minute ago and closes in an hour, so the ad is current and the
        // countdown shows.
        saveAd(now - 60_000, now + 3_600_000, 1);
        SplashActivity shown = (SplashActivity) AppRun.launch().get();
        TextView skip = shown.findViewById(R.id.text_time);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过 4s", skip.getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.image)).getDrawable());

        // The window ended an hour ago, so the splash hides the countdown and clears the saved
        // ad's id.
        saveAd(now - 7_200_000, now - 3_600_000, 1);
        SplashActivity expired = (SplashActivity) AppRun.launch().get();
        assertEquals(View.GONE, expired.findViewById(R.id.text_time).getVisibility());
        assertEquals("", UserPreference.getAdInfo().getId());
    }

    @Test
    public void anAdLinkNoAppOpensStillLeadsToTheMainScreen() throws Exception {
        long now = System.currentTimeMillis();
        saveAd(now - 60_000, now + 3_600_000, 2);
        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent, so the splash must handle that and still start MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashActivity splash = (SplashActivity) AppRun.launch().get();
        splash.findViewById(R.id.image).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateIsOfferedForANewerVersionCodeOnly() throws Exception {
        // With the same versionCode as the app, no update_dialog may appear; assertFalse holds
        // only if the 1.5 s wait runs out.
        api.server().state().getAsJsonObject("update").addProperty("versionCode", AppConstants.versionCode);
        FragmentActivity same = startMain();
        assertFalse(AppRun.await(() -> same.getSupportFragmentManager().findFragmentByTag("update_dialog") != null, 1500));

        // One above the app's versionCode, the dialog must appear within 3 s.
        api.server().state().getAsJsonObject("update").addProperty("versionCode", AppConstants.versionCode + 1);
        FragmentActivity newer = startMain();
        assertTrue(AppRun.await(() -> newer.getSupportFragmentManager().findFragmentByTag("update_dialog") != null, 3000));
    }

    @Test
    public void adListIsCachedWithItsImage() throws Exception {
        startMain();
        // Waits for the ad list that MainActivity fetches at start to be saved, with ad-spring as
        // its id.
        assertTrue(AppRun.await(() -> "ad-spring".equals(UserPreference.getAdId()), 10_000));
        AdInfoL ad = UserPreference.getAdInfo();
        assertEquals(1, ad.getOpenType());
        File image = new File(ad.getImage());
        // The image length is polled separately because the file may still be downloading after
        // the id is saved, and it must land under AppConstants.adCacheDir.
        assertTrue(AppRun.await(() -> image.length() > 0, 5000));
        assertTrue(image.getPath().startsWith(AppConstants.adCacheDir));
    }

    private static MainActivity startMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return (MainActivity) AppRun.start(intent).get();
    }

    private static void saveAd(long start, long end, int openType) throws Exception {
        // Writes a 4×4 PNG so the splash has a real image to decode, then saves it as ad-test with
        // the given window and openType.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AdsInfo info = new AdsInfo();
        info.id = "ad-test";
        info.image = image.getPath();
        info.startDateTime = FORMAT.format(new Date(start));
        info.endDateTime = FORMAT.format(new Date(end));
        info.openType = openType;
        UserPreference.saveAdInfo(new AdInfoL(info));
    }
}
