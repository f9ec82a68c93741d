package im.weshine.gif;

/**
 * The app-monitor SDK's settings for this app: its channel and version.
 */
public class AppMonitorConfig {
    /**
     * Set at build time, so each flavor reports its own channel.
     */
    public final String channel = BuildConfig.FLAVOR;
    public final String version = BuildConfig.VERSION_NAME;
}
