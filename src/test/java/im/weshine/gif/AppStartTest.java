/*
 * Runs the app from its launcher activity against the ApiServer rule. The test waits until that
 * first activity finishes itself, starts the intent it fired, and checks that this is MainActivity
 * holding its pager. Each screen's visible texts are printed, and the main screen is drawn into a
 * PNG under target/. The rule starts the server before the @Before method and stops it after the
 * test.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import im.weshine.gif.ui.activity.MainActivity;

/**
 * The program's start, as the README runs it: the API stand-in, then the app from its launcher to
 * the main screen, printing each screen with its visible texts and saving a picture of the last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * The permission is granted before any activity is created, so permission checks made at
     * startup see it as granted.
     */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startsThroughSplashToMainScreen() throws Exception {
        Activity splash = AppRun.launch().get();
        print(splash);
        // The splash finishing itself is the sign that it has handed over; await allows 3000 ms of
        // wall-clock time.
        assertTrue(AppRun.await(splash::isFinishing, 3000));

        // Robolectric records started activities instead of launching them, so the test takes the
        // recorded intent and starts it itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = AppRun.start(next).get();
        print(main);
        assertNotNull(main.findViewById(R.id.main_viewpager));
        screenshot(main, new File("target/screen-main.png"));
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        AppRun.visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " texts: " + texts);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a window that has not been laid out
        // has, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if it is missing; the relative path resolves against the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
