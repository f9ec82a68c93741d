/*
 * A delegated record-state property that asks VideoRecorderActivity to refresh its controls on the
 * main thread whenever the stored state actually changes. Writing the same state again does
 * nothing.
 */
package im.weshine.gif.ui.activity.videorecord

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RecordStateProperty(
        owner:Any?,
        initValue:VideoRecorderActivity.RecordState?,
        private val activity: VideoRecorderActivity ):ObservableProperty<VideoRecorderActivity.RecordState?>(initValue){
    override fun afterChange(property: KProperty<*>, oldValue: VideoRecorderActivity.RecordState?, newValue: VideoRecorderActivity.RecordState?) {
        // Null counts as a state, so a change from null to any value also triggers a refresh.
        if (oldValue != newValue) {
            // controls are refreshed on the main thread
            Completable.fromAction(Action {
                VideoRecorderActivity.updateControlsOf(activity)
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe()
        }
    }


}
