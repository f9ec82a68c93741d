/*
 * Test helpers that start activities the way the system would, and that pump Robolectric's main
 * looper. launch asks the package manager for the launcher activity and passes its intent to
 * start, which builds the activity and sets it up. await drives the main looper until a condition
 * holds. layout and visibleTexts let a test give the window a size and read what it shows. The
 * tests here start a screen, await a result, then lay it out and read it.
 */
package im.weshine.gif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app as Android does: the launcher's activity, then the screens its intents start. */
final class AppRun {
    /**
     * The class has only static helpers and is never instantiated.
     */
    private AppRun() {
    }

    /**
     * Builds the MAIN/LAUNCHER intent the home screen sends, limited to this package. If no
     * activity answers it, resolveActivity yields null and the next line throws
     * NullPointerException.
     */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // Naming the resolved class makes the intent explicit, which start needs in order to read
        // its component.
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, or getComponent() is null. The class is loaded by
        // name, so any activity can be started, including one the caller does not know at compile
        // time.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the main looper run, in steps of the clock, until the condition holds or time is up. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline uses the wall clock because work such as calls to the ApiServer runs on
        // real threads. Each pass advances the looper's clock by 50 ms, then sleeps 20 ms of real
        // time so those threads can post their results.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // After the deadline, one last idle runs whatever is already queued, so a result posted
        // during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lays the activity's window out as a 480×800 screen, so that its lists make their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 480×800 whatever size the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Walks the tree depth-first, in child order, and appends each non-empty text, including
     * buttons and edit fields since they are TextViews. A view that is INVISIBLE or GONE is
     * skipped together with its whole subtree; size and position on screen are not checked.
     */
    static void visibleTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), into);
            }
        }
    }
}
