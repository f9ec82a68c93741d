/*
 * Shows a two-tab rank screen whose pages come from TabPagerAdapter: the first tab is built from
 * an activity id, and the second from a fixed address. The id comes from a string extra or from a
 * Post extra's activityId, and a Post also opens the share dialog. initData must run before
 * setListeners, because both the refresh click and the page listener use mAdapter.
 */
package im.weshine.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import im.weshine.gif.R
import im.weshine.gif.bean.Post
import im.weshine.gif.bean.TabItem
import im.weshine.gif.network.ApiManager
import im.weshine.gif.ui.adapter.TabPagerAdapter
import im.weshine.gif.ui.activity.videoedit.VideoEditActivity
import im.weshine.gif.ui.custom.slidingtab.PagerSlidingTabStrip
import im.weshine.gif.utils.DensityUtils
import im.weshine.gif.utils.ext.onClick

class RankActivity : BaseActivity() {

    companion object {
        fun startById(context: Context, id: String) {
            context.startActivity(Intent(context, RankActivity::class.java).putExtra(idKey, id))
        }

        fun startByPost(context: Context, post: Post) {
            context.startActivity(Intent(context, RankActivity::class.java).putExtra(postKey, post))
        }

        private var idKey = "params_id"
        var postKey = "params_post"
            private set
        private val TAG = RankActivity::class.java.simpleName
    }

    private lateinit var mId: String
    private lateinit var mAdapter: TabPagerAdapter
    /**
     * Created on first access in setListeners, where it is attached to the view pager.
     */
    private val mPagerListener: ViewPager.OnPageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            /**
             * Refresh shows only on page 0. Other pages use INVISIBLE, which keeps the button's
             * space in the layout.
             */
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<ImageView>(R.id.btn_refresh).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.btn_refresh).visibility = View.INVISIBLE
                }
            }
        }
    }
    /**
     * Set only when the Post extra has a non-null activityId; otherwise it stays null and no share
     * dialog opens.
     */
    private var post: Post? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)

        initData(savedInstanceState)

        setListeners()

    }


    private fun initData(savedInstanceState: Bundle?) {
        // Both extras are read untyped and checked with is, so a missing or wrongly typed extra is
        // simply ignored.
        val postData = intent?.extras?.get(postKey)
        val actId = intent?.extras?.get(idKey)

        if (actId is String) {
            mId = actId
        }

        // A Post with an activityId overrides the id extra. With id "7" and a Post whose
        // activityId is "9", mId ends up "9".
        if (postData is Post && postData.activityId != null) {
            post = postData
            mId = postData.activityId!!
        }

        // Runs the let only when savedInstanceState is null, so a recreated activity does not open
        // a second share dialog.
        savedInstanceState ?: post?.let {
            VideoEditActivity.newInstance(it).show(supportFragmentManager, "share_video")
        }

        // If neither extra supplied an id, mId is still uninitialized. Setting it to "" gives the
        // format call below a value instead of failing on access.
        if (!::mId.isInitialized || TextUtils.isEmpty(mId)) {
            mId = ""
        }

        mAdapter = TabPagerAdapter(supportFragmentManager)

        // The first tab's address is ApiManager.ACT_RANK formatted with mId. The second uses
        // TOTAL_RANK unchanged.
        val stringArray = arrayOf(
                TabItem("本期", String.format(ApiManager.ACT_RANK, mId)),
                TabItem("总榜", ApiManager.TOTAL_RANK))

        mAdapter.setData(stringArray.toList())
        findViewById<ViewPager>(R.id.view_pager).adapter = mAdapter
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setTextColorResource(R.color.gray_222222)
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setIndicatorColorResource(
                R.color.colorPrimary)
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setIndicatorHeight(
                DensityUtils.dp(4f))
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setIndicatorWight(
                DensityUtils.dp(20f))
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setTabPaddingLeftRight(
                DensityUtils.dp(25f))
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).textSize = 18
        findViewById<PagerSlidingTabStrip>(R.id.pager_tab).setViewPager(
                findViewById<ViewPager>(R.id.view_pager))

    }

    private fun setListeners() {
        //返回
        findViewById<ImageView>(R.id.btn_back).onClick { finish() }
        //刷新
        findViewById<ImageView>(R.id.btn_refresh).onClick {
            // getCurrentFragment may return null, and then the click does nothing.
            mAdapter.getCurrentFragment()?.refresh()
        }
        //页面切换监听
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(mPagerListener)

    }

    /**
     * Forwards the callback to the fragment currently shown, if there is one.
     */
    override fun onPageSelected(page: Int) {
        mAdapter.getCurrentFragment()?.onPageSelected(page)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                PageBridge.REQUEST_PLAYER -> {
                    data?.let {
                        val post = it.getParcelableExtra<Post>("videInfo")
                        // The show is posted to the pager's queue rather than run inside the
                        // result callback. The ?. skips it if the pager is not found.
                        findViewById<ViewPager>(R.id.view_pager)?.post {
                            VideoEditActivity.newInstance(post).show(supportFragmentManager,
                                    "share_video")
                        }
                    }

                }
                else -> {

                }
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }
}
