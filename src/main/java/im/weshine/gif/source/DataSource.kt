package im.weshine.gif.source

import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.ThreadUtils

/**
 * The app's locally kept data.
 */
class DataSource {
    companion object {
        /** Loads the stored user and state in the background, so the first screen reads it at once. */
        fun preload() {
            // The token read makes the platform load the "user" file off the main thread; its
            // value is unused.
            ThreadUtils.execute { UserPreference.getToken() }
        }
    }
}
