/*
 * Delegate behind selectedPaster. After each assignment it copies the value into pendingPaster; if
 * the paster changed, it clears the old one's flag and sets the new one's, posting both to
 * pasterLiveData and the new one to pasterResource.
 */
package im.weshine.gif.ui.activity.videorecord

import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.Resource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SelectedPasterDelegate(private val model: PasterListViewModel) : ObservableProperty<Paster?>(null) {
    override fun afterChange(property: KProperty<*>, oldValue: Paster?, newValue: Paster?) {
        // This runs before the equality check, so re-picking the current paster still stops a
        // pending download from selecting itself.
        model.pendingPaster = newValue
        if (oldValue == newValue) return
        // old
        if (oldValue != null) {
            oldValue.isSelected = false
            model.pasterLiveData.postValue(oldValue)
        }
        // new
        if (newValue != null) {
            newValue.isSelected = true
            model.pasterLiveData.postValue(newValue)
            model.pasterResource.postValue(Resource.success(newValue))
        }
    }
}
