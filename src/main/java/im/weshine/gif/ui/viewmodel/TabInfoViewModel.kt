package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.TabsInfo

class TabInfoViewModel : ViewModel() {
    private val tabsResult = MutableLiveData<Resource<TabsInfo>>()
    val tabIndex = MutableLiveData<Int>()
    val subTabIndex = MutableLiveData<Int>()

    fun setIndexes(tabIndex: Int, subTabIndex: Int) {
        setTabIndex(tabIndex)
        setSubTabIndex(subTabIndex)
    }

    fun setSubTabIndex(subTabIndex: Int) {
        if (subTabIndex < 0) return

        val oldSubTabIndex = this.subTabIndex.value
        if (oldSubTabIndex == null || subTabIndex != oldSubTabIndex) {
            this.subTabIndex.value = subTabIndex
        }
    }

    fun setTabIndex(tabIndex: Int) {
        if (tabIndex < 0) return

        val oldTabIndex = this.tabIndex.value
        if (oldTabIndex == null || tabIndex != oldTabIndex) {
            this.tabIndex.value = tabIndex
        }
    }

    fun applySelectedIndex(tabsInfo: TabsInfo) {
        tabsInfo.selectedIndex?.let {
            setTabIndex(it.bottom)
            setSubTabIndex(it.top)
        }
    }
}
