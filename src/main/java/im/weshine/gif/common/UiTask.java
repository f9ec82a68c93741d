package im.weshine.gif.common;

/**
 * A piece of work for the main thread; subclasses override {@link #run()}.
 */
public abstract class UiTask {

    /**
     * Empty by default, so a task that overrides nothing does nothing.
     */
    protected void run() {
    }

    /** Called by the thread helpers on the main thread. */
    public final void dispatch() {
        // dispatch is final, so subclasses change behaviour only by overriding run.
        run();
    }
}
