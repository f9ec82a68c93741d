/*
 * Process-wide singleton for the auto-play setting. The first get loads the value from Paper's
 * default book and caches it, falling back to true when nothing is stored. Every set updates the
 * cache and writes straight through to storage.
 */
package im.weshine.gif;

import io.paperdb.Paper;

public class ConfigManager {

    private static ConfigManager instance = new ConfigManager();

    /**
     * Null means not loaded yet, so the next getAutoPlay reads storage again.
     */
    private Boolean autoPlay = null;  // 自动播放

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 获取是否自动播放的设置, 默认是true.
     */
    public Boolean getAutoPlay() {

        if (autoPlay == null) {
            autoPlay = Paper.book().read("AutoPlay");
        }
        // This covers a missing key, and also a stored or assigned null, so callers never get null
        // back.
        if (autoPlay == null) {
            autoPlay = true;
        }

        return autoPlay;
    }

    /**
     * 设置是否自动播放.
     */
    public void setAutoPlay(Boolean autoPlay) {
        this.autoPlay = autoPlay;
        Paper.book().write("AutoPlay", this.autoPlay);
    }
}
