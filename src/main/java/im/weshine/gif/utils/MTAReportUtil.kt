/*
 * Reports page views and custom events to StatService, keeping at most one page open. The stored
 * key, weak context and last action let a new beginPage end the page still open.
 */
package im.weshine.gif.utils

import android.content.Context
import com.tencent.stat.StatService
import java.lang.ref.WeakReference
import java.util.Properties

object MTAReportUtil {
    private var pageKey: String? = null
    private var pageContextWr: WeakReference<Context>? = null
    private var lastAction: Action? = null

    fun beginPage(context: Context?, key: String) {
        if (context == null) return
        // A repeated beginPage for the page already open is ignored, so it is not counted twice.
        if (key == pageKey && lastAction == Action.beginPage) return
        // Close the page that is still open before starting the new one.
        if (lastAction == Action.beginPage) {
            // The context is held weakly; if it was collected, the old page gets no end call.
            val ctx = pageContextWr?.get()
            val key = pageKey
            if (ctx != null && key != null) {
                StatService.trackEndPage(ctx, key)
            }
        }
        StatService.trackBeginPage(context, key)
        lastAction = Action.beginPage
        pageContextWr = WeakReference(context)
        pageKey = key
    }

    fun endPage(context: Context?, key: String) {
        context ?: return
        StatService.trackEndPage(context, key)
        // Recording endPage stops the next beginPage from ending this page again.
        lastAction = Action.endPage
        pageContextWr = WeakReference(context)
        pageKey = key
    }

    fun trackCustomEvent(context: Context?, eventId: String, eventParam: Map<String, String?>) {
        context ?: return
        val properties = Properties()
        try {
            // Properties rejects null values, so a null value throws and skips later entries; the
            // event is still sent.
            eventParam.keys.forEach {
                properties[it] = eventParam[it]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        StatService.trackCustomKVEvent(context, eventId, properties)
    }

    enum class Action {
        beginPage,
        endPage
    }
}
