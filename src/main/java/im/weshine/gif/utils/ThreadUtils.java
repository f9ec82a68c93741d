package im.weshine.gif.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import im.weshine.gif.common.UiTask;

/**
 * The main thread and a background pool.
 */
public class ThreadUtils {
    private static Thread mainThread;
    private static Handler mainHandler;
    /**
     * A cached pool: idle threads are reused and new ones made as needed.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void init(Thread thread) {
        // Must be given the main thread before any other call, since both fields stay null until
        // then.
        mainThread = thread;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Runs the task now when called on the main thread, otherwise posts it there. */
    public static void runOnUiThread(UiTask task) {
        // This compares with the stored thread, which is why init must receive the main thread.
        if (Thread.currentThread() == mainThread) {
            task.dispatch();
        } else {
            mainHandler.post(task::dispatch);
        }
    }

    public static void postDelayed(UiTask task, long delayMillis) {
        mainHandler.postDelayed(task::dispatch, delayMillis);
    }

    public static void execute(Runnable runnable) {
        background.execute(runnable);
    }
}
