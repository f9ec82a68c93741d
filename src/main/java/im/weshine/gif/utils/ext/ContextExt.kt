package im.weshine.gif.utils.ext

import android.content.Context

/**
 * Holds the application context for the helpers that have no context of their own.
 */
class ContextExt {
    companion object {
        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
            private set

        fun init(context: Context) {
            // Keeps the application context, so no activity is held.
            this.context = context.applicationContext
        }
    }
}
