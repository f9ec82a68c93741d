/*
 * The page shows one of three activity lists from ActivitiesViewModel in a RecyclerView. The list
 * is picked by the sub-tab index held in the activity-wide TabInfoViewModel. Tapping a tab only
 * writes that index, and the observer renders it, but only while main tab 1 is current. When tab 1
 * becomes current again, the last shown index is written back. Each list that arrives redraws the
 * selected one.
 */
package im.weshine.gif.ui.fragment.home

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.weshine.gif.R
import im.weshine.gif.bean.ActivityInfo
import im.weshine.gif.ui.activity.RankActivity
import im.weshine.gif.ui.adapter.TextListAdapter
import im.weshine.gif.ui.fragment.SupportFragment
import im.weshine.gif.ui.viewmodel.ActivitiesViewModel
import im.weshine.gif.ui.viewmodel.TabInfoViewModel
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.onClick

/**
 * The main screen's second page: the activities under way, waiting and ended (top tabs); an
 * activity opens its rank.
 */
class ActivitiesFragment : SupportFragment() {
    private lateinit var viewModel: ActivitiesViewModel
    /**
     * The adapter's backing list; show refills it in place, so the adapter keeps the same
     * instance.
     */
    private val shown = mutableListOf<ActivityInfo>()
    private val adapter = TextListAdapter(shown, 32, 40) { text, info ->
        text.text = "${info.title}  奖金 ${info.bonus}"
        text.onClick { RankActivity.startById(requireContext(), info.id) }
    }
    /**
     * Last index shown; returning to tab 1 writes it back.
     */
    private var selected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.frag_activities, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ActivitiesViewModel::class.java)
        val tabInfo = ViewModelProviders.of(requireActivity()).get(TabInfoViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.list_activities)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val tabs = listOf<TextView>(view.findViewById(R.id.tab_underway), view.findViewById(R.id.tab_wait), view.findViewById(R.id.tab_end))
        tabs.forEachIndexed { index, tab -> tab.onClick { tabInfo.setSubTabIndex(index) } }
        // coerceIn keeps the lookup in show in range, so an index of 5 shows list 2, the ended
        // activities.
        tabInfo.subTabIndex.observeValue(this) { index ->
            if (tabInfo.tabIndex.value == 1) show(index.coerceIn(0, 2), tabs)
        }
        // Rewriting the sub-tab index re-runs the observer above with tabIndex now 1, so the page
        // redraws.
        tabInfo.tabIndex.observeValue(this) { if (it == 1) tabInfo.setSubTabIndex(selected) }
        listOf(viewModel.underwayResult, viewModel.waitResult, viewModel.endResult).forEach {
            // Whichever list arrives, the selected one is redrawn, because show reads the current
            // values.
            it.observeSuccess(this) { show(selected, tabs) }
        }
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // filter only once the lists have arrived, or the posted empty values may land after them
        if (viewModel.underwayResult.value != null) viewModel.filterActivities()
    }

    private fun show(index: Int, tabs: List<TextView>) {
        selected = index
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) Color.BLACK else Color.GRAY) }
        // This order must match the tabs: 0 under way, 1 waiting, 2 ended.
        val source = listOf(viewModel.underwayResult, viewModel.waitResult, viewModel.endResult)[index]
        shown.clear()
        // A list with no value or no data leaves the page empty.
        source.value?.data?.let { shown.addAll(it) }
        adapter.notifyDataSetChanged()
    }
}
