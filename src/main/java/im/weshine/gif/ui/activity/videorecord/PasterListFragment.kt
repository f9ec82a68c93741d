package im.weshine.gif.ui.activity.videorecord

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.ui.adapter.TextListAdapter
import im.weshine.gif.utils.ext.observeValue

/**
 * The face stickers, "none" first; a tap selects one (downloading it first).
 */
class PasterListFragment : Fragment() {
    private lateinit var viewModel: PasterListViewModel
    private val items = mutableListOf<Paster>()
    private val adapter = TextListAdapter(items, 16, 28) { text, paster ->
        text.text = when {
            paster.isEmpty -> "无"
            paster.status.status == ResStatus.Status.DOWNLOADING -> "${paster.name} ${paster.status.progress}%"
            else -> paster.name
        }
        text.setTextColor(if (paster.isSelected) Color.rgb(0xFF, 0xA0, 0x00) else Color.DKGRAY)
        text.setOnClickListener { viewModel.selectPaster(paster) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProviders.of(requireActivity()).get(PasterListViewModel::class.java)
        val list = RecyclerView(requireContext())
        list.setBackgroundColor(Color.WHITE)
        list.layoutManager = GridLayoutManager(requireContext(), 4)
        list.adapter = adapter
        return list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.pasterListLiveData.observeValue(this) {
            items.clear()
            items.addAll(it)
            adapter.notifyDataSetChanged()
        }
        viewModel.selectedPasterLiveData.observeValue(this) { adapter.notifyDataSetChanged() }
        viewModel.pasterLiveData.observeValue(this) { adapter.notifyDataSetChanged() }
        viewModel.loadPasterPage(0)
    }

    companion object {
        @JvmStatic
        fun newInstance() = PasterListFragment()
    }
}
