/*
 * A delegated Int property that mirrors changes onto the activity's multi-step progress bar. A
 * decrease removes the last mark, an increase adds one, and an equal value leaves the bar alone.
 */
package im.weshine.gif.ui.activity.videorecord

import im.weshine.gif.R
import im.weshine.gif.ui.custom.view.MultiStepProgressBar
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ProgressProperty(
        owner: Any?,
        initialValue: Int,
        private val activity: VideoRecorderActivity) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // A jump of several steps still adds or removes only one mark.
        if (oldValue > newValue) {
            activity.findViewById<MultiStepProgressBar>(R.id.mRecordProgress).removeLastMark()
        } else if (oldValue < newValue) {
            activity.findViewById<MultiStepProgressBar>(R.id.mRecordProgress).addMark()
        }
    }
}
