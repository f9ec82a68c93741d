package im.weshine.gif.ui.activity.videorecord

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.ui.adapter.TextListAdapter
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.observeValue

/**
 * The music to record or edit with: original sound, mute, then the server's music. A tap picks
 * one (downloading it first); "完成" closes the list.
 */
class MusicListFragment : Fragment() {
    private lateinit var viewModel: MusicListViewModel
    private val items = mutableListOf<Music>()
    private val adapter: TextListAdapter<Music> = TextListAdapter(items, 32, 28) { text, music ->
        val state = when (music.status.status) {
            ResStatus.Status.DOWNLOADING -> " ${music.status.progress}%"
            ResStatus.Status.ERROR -> " 下载失败"
            else -> ""
        }
        text.text = music.name + state
        text.setTextColor(if (viewModel.selectedMusic?.id == music.id) Color.rgb(0xFF, 0xA0, 0x00) else Color.DKGRAY)
        text.setOnClickListener {
            viewModel.selectMusic(music, true)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProviders.of(requireActivity()).get(MusicListViewModel::class.java)
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        val close = TextView(requireContext())
        close.text = "完成"
        close.setPadding(32, 32, 32, 32)
        close.setOnClickListener { viewModel.listShowing.value = false }
        root.addView(close)
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.pageResource.observeSuccess(this) { page ->
            if (page.isFirstPage()) items.clear()
            items.addAll(page.data)
            adapter.notifyDataSetChanged()
        }
        viewModel.musicLiveData.observeValue(this) { adapter.notifyDataSetChanged() }
        viewModel.loadMusicPage(0)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MusicListFragment()
    }
}
