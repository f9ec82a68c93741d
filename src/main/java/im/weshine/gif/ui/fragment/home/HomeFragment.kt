/*
 * Shows a list of posts from one of two feeds, chosen by two tab labels, under a bar with the
 * user's name, an unread dot and buttons for profile, settings and bonus. A tap on a tab goes
 * through the activity's TabInfoViewModel as a sub-tab index. Its observer colours the labels and
 * asks VideoViewModel for that feed, but only while the outer tab index is 0. Posts from
 * VideoViewModel's live data are copied into the adapter's list, and scrolling to the last row
 * asks for more. The profile loaded at the end fills in the name and tells the video model the
 * user changed, and onPause saves the surprise feed's offset.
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
import im.weshine.gif.bean.PostData
import im.weshine.gif.bean.Resource
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.ui.activity.player.UserPlayerActivity
import im.weshine.gif.ui.activity.setting.SettingActivity
import im.weshine.gif.ui.activity.setting.UserInfoActivity
import im.weshine.gif.ui.activity.withdrawal.WithdrawalActivity
import im.weshine.gif.ui.adapter.TextListAdapter
import im.weshine.gif.ui.fragment.SupportFragment
import im.weshine.gif.ui.viewmodel.HomeUserViewModel
import im.weshine.gif.ui.viewmodel.MessageViewModel
import im.weshine.gif.ui.viewmodel.TabInfoViewModel
import im.weshine.gif.ui.viewmodel.VideoViewModel
import im.weshine.gif.utils.ext.observeNullable
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.onClick

/**
 * The main screen's first page: the video feeds (top tabs follows and surprise) under the user's
 * bar (name, unread mark, profile, settings and bonus).
 */
class HomeFragment : SupportFragment() {
    /**
     * Set in onViewCreated; onPause reads it, so it relies on the view having been created before
     * the first pause.
     */
    private lateinit var videoViewModel: VideoViewModel
    /**
     * Taken from the activity rather than this fragment, so the tab and sub-tab indexes are shared
     * with every other user of the activity's model.
     */
    private lateinit var tabInfoViewModel: TabInfoViewModel
    /**
     * The list handed to the adapter; the posts observer clears and refills this same list rather
     * than replacing it.
     */
    private val posts = mutableListOf<PostData>()
    /**
     * Each row joins the post content, the author's name (empty when there is no author) and the
     * like count; a tap opens the player for that post's id.
     */
    private val adapter = TextListAdapter(posts, 32, 40) { text, post ->
        text.text = "${post.content}  @${post.author?.name ?: ""}  ♥${post.count_like}"
        text.onClick { UserPlayerActivity.start(requireActivity(), post.id, null, 12345) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.frag_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        tabInfoViewModel = ViewModelProviders.of(requireActivity()).get(TabInfoViewModel::class.java)
        val userViewModel = ViewModelProviders.of(this).get(HomeUserViewModel::class.java)
        val meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        val messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)

        val tabs = listOf<TextView>(view.findViewById(R.id.tab_follows), view.findViewById(R.id.tab_surprise))
        // The position in this list is the sub-tab index: 0 for follows, 1 for surprise. The click
        // only sets the index, and the observer below does the rest.
        tabs.forEachIndexed { index, tab -> tab.onClick { tabInfoViewModel.setSubTabIndex(index) } }
        tabInfoViewModel.subTabIndex.observeValue(this) { index ->
            if (tabInfoViewModel.tabIndex.value != 0) return@observeValue
            tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) Color.BLACK else Color.GRAY) }
            // A feed is selected only when the index differs from the current one or no posts are
            // shown. For example, tapping surprise (1) while it already shows posts does nothing,
            // but tapping it while follows (0) is current selects 1.
            if (index != videoViewModel.getTab() || posts.isEmpty()) videoViewModel.selectTab(index, 0, false)
        }
        // the shown page's own tab becomes the sub-tab, so that a tap on the other one changes it
        tabInfoViewModel.tabIndex.observeValue(this) { if (it == 0) tabInfoViewModel.setSubTabIndex(videoViewModel.getTab()) }

        val list = view.findViewById<RecyclerView>(R.id.list_posts)
        val layoutManager = LinearLayoutManager(requireContext())
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 20 posts, this fires once row 19 is visible. It runs on each scroll event
                // while that row stays in view, and an empty list never asks.
                if (posts.isNotEmpty() && layoutManager.findLastVisibleItemPosition() >= posts.size - 1) videoViewModel.loadMore()
            }
        })
        videoViewModel.postsLiveData.observeValue(this) {
            // Loading states are skipped, so the old posts stay on screen until a result or an
            // error arrives.
            if (it.status == Resource.State.SUCCESS || it.status == Resource.State.ERROR) {
                posts.clear()
                // on an error the tab shows its own posts, empty where none came
                (if (it.status == Resource.State.SUCCESS) it.data
                else if (videoViewModel.getTab() == 0) videoViewModel.followsPosts else videoViewModel.surprisePosts)?.let { data -> posts.addAll(data) }
                adapter.notifyDataSetChanged()
            }
        }

        val name = view.findViewById<TextView>(R.id.text_user_name)
        val unread = view.findViewById<View>(R.id.unread_dot)
        // A null name shows the fixed placeholder text instead.
        userViewModel.userName.observeNullable(this) { name.text = it ?: "未登录" }
        // Every profile value, null included, updates the name and then tells the video model the
        // user changed.
        meViewModel.userInfo.observeNullable(this) {
            userViewModel.setUserName(it?.nickname)
            videoViewModel.onUserChanged()
        }
        messageViewModel.unreadState.observeValue(this) { unread.visibility = if (it) View.VISIBLE else View.GONE }
        view.findViewById<View>(R.id.btn_profile).onClick { UserInfoActivity.start(requireActivity()) }
        view.findViewById<View>(R.id.btn_setting).onClick { SettingActivity.start(requireContext()) }
        view.findViewById<View>(R.id.btn_bonus).onClick { WithdrawalActivity.start(this) }

        // The loads start last, after all observers are attached.
        meViewModel.loadMyProfile()
        // The unread count is loaded only for a logged-in user.
        if (UserPreference.isLoggedIn()) messageViewModel.loadUnreadNum()
    }

    override fun onPause() {
        super.onPause()
        // Saves the surprise feed's offset on every pause, whichever feed is shown.
        videoViewModel.saveSurpriseOffset()
    }
}
