/*
 * Keeps one flag per guide in the "guide" preferences file. The filter guide shows until
 * setShowFilterGuide(false) is stored.
 */
package im.weshine.gif.prefs

import android.content.Context
import im.weshine.gif.utils.ext.ContextExt

/** Which guides the user has yet to see. */
object GuidePrefs {
    private val prefs get() = ContextExt.context.getSharedPreferences("guide", Context.MODE_PRIVATE)

    @JvmStatic
    fun shouldShowFilterGuide(): Boolean = prefs.getBoolean("filter_guide", true)

    @JvmStatic
    fun setShowFilterGuide(show: Boolean) = prefs.edit().putBoolean("filter_guide", show).apply()
}
