/*
 * Shows posts as a vertical feed of videos that pages one item at a time, plays the snapped item
 * and lets the user like, follow, share, comment on or imitate it. On create, the view model is
 * configured from the intent's post and author ids and asked for the initial page. Observers then
 * feed its results into the adapter, which grows at its end through loadUp and at its start
 * through loadDown as the scroll listener nears either edge. The snap helper's current view is the
 * one notion of "current item" used for playback and for every in-place UI update. The requesting
 * flag lets only one like or follow request run at a time, and login dialogs gate liking,
 * following and recording.
 */
package im.weshine.gif.ui.activity.player

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken

import im.weshine.gif.GifApplication
import im.weshine.gif.R
import im.weshine.gif.bean.BaseBean
import im.weshine.gif.bean.FollowNum
import im.weshine.gif.bean.JSShare
import im.weshine.gif.bean.Post
import im.weshine.gif.bean.PostData
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.TabsInfo
import im.weshine.gif.common.UiTask
import im.weshine.gif.network.ApiManager
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.RequestBuilder
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.ui.activity.BaseActivity
import im.weshine.gif.ui.activity.MainActivity
import im.weshine.gif.ui.activity.PageBridge
import im.weshine.gif.ui.activity.RankActivity
import im.weshine.gif.ui.activity.WebViewActivity
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity
import im.weshine.gif.ui.adapter.player.VideoAdapter
import im.weshine.gif.ui.custom.videoview.MVideoView
import im.weshine.gif.ui.dialog.LikeSuccessDialog
import im.weshine.gif.ui.dialog.LoginDialog
import im.weshine.gif.ui.dialog.ShareDialog
import im.weshine.gif.ui.viewmodel.UserVideoViewModel
import im.weshine.gif.utils.AppConstants
import im.weshine.gif.utils.ImageLoader
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.NetworkUtils
import im.weshine.gif.utils.StringUtils
import im.weshine.gif.utils.ThreadUtils
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ext.onClick
import kotlinx.android.synthetic.main.player_list.*

class UserPlayerActivity : BaseActivity() {

    // Created on first access, with the activity passed in as the adapter's context.
    private val mAdapter: VideoAdapter by lazy {
        VideoAdapter(this)
    }

    private lateinit var videoViewModel: UserVideoViewModel

    // Both are set in initViews; because they are lateinit, any member that touches them before
    // initViews runs throws UninitializedPropertyAccessException.
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var snapHelper: PagerSnapHelper

    private val mScrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {

            /**
             * Set false on every scroll state change and true again only on SCROLL_STATE_IDLE, so
             * onScrolled preloads and starts playback only while no drag or fling is under way.
             */
            private var settled = true

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                settled = false
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        preloadAdjacentThumbnails()
                        settled = true
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                var itemPosition = layoutManager.findFirstVisibleItemPosition()
                // When autoPlay is set and the first visible item is 0 or 1, earlier items are
                // requested; otherwise the end is checked. Example: with 10 items and item 8 first
                // visible, 8 + 2 = 10 reaches itemCount and loadUp runs. While the first branch is
                // taken, the end check is skipped.
                if (autoPlay && itemPosition < 2) {
                    videoViewModel.loadDown()
                } else {
                    itemPosition += 2
                    if (itemPosition >= mAdapter.itemCount) {
                        videoViewModel.loadUp()
                    }
                }
                // RecyclerView also calls onScrolled after a layout change such as
                // scrollToPosition, with settled still true, and that is how the first item starts
                // playing after the initial load.
                if (settled) {
                    preloadAdjacentThumbnails()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    private val mAttachStateListener: RecyclerView.OnChildAttachStateChangeListener by lazy {
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            /**
             * A detached item shows its cover image again and its video is stopped, so a view that
             * has scrolled away or is being recycled does not keep playing.
             */
            override fun onChildViewDetachedFromWindow(view: View) {
                if (null != view) {
                    view.findViewById<SimpleDraweeView>(R.id.image_video)?.visibility = View.VISIBLE
                    view.findViewById<MVideoView>(R.id.video_view)?.stopPlayback()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_list)
        initViews()
        bindListeners()
    }

    // Configures the view model before loadInitial because the load depends on those ids. The
    // PagerSnapHelper makes each fling settle on a single item, and findSnapView on it is how
    // other methods find the current item.
    fun initViews() {
        videoViewModel = ViewModelProviders.of(this).get(UserVideoViewModel::class.java)
        videoViewModel.configure(intent?.getStringExtra("postId"),
                intent?.getStringExtra("authId"))
        videoViewModel.loadInitial()

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recycle_view?.layoutManager = layoutManager
        recycle_view?.adapter = mAdapter

        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recycle_view)
    }

    // Starts the snapped video first, then warms the image cache for the items just after and just
    // before the first visible position.
    private fun preloadAdjacentThumbnails() {
        playCurrentVideo()
        val nextItem = mAdapter.getItem(layoutManager.findFirstVisibleItemPosition() + 1)
        // Only the first image of the neighbouring items is preloaded. getItem can return null at
        // either end of the list, and the safe calls then skip it, as they skip an empty image list.
        nextItem?.imgs?.firstOrNull()?.thumb_w_fixed?.let { ImageLoader.preload(it) }
        val prevItem = mAdapter.getItem(layoutManager.findFirstVisibleItemPosition() - 1)
        prevItem?.imgs?.firstOrNull()?.thumb_w_fixed?.let { ImageLoader.preload(it) }
    }

    fun bindListeners() {
        btn_back?.onClick { finish() }

        // Retries the initial load after an error; the ERROR branch below is what makes this view
        // visible.
        text_error?.onClick { videoViewModel.loadInitial() }

        recycle_view?.addOnScrollListener(mScrollListener)

        recycle_view?.addOnChildAttachStateChangeListener(mAttachStateListener)

        // Results of loadUp are appended after the last item; null data and the error and loading
        // states change nothing.
        videoViewModel.upPostsLiveData.observe(this, Observer<Resource<Array<PostData>?>> {
            it ?: return@Observer
            when (it.status) {
                Resource.State.SUCCESS -> {
                    it.data?.let {
                        mAdapter.appendItems(it.toList())
                    }
                }
                Resource.State.ERROR -> {

                }
                Resource.State.LOADING -> {

                }
            }
        })

        // Outcome of the initial load. A non-empty list replaces the adapter's items and scrolls
        // to the index the adapter reports for videoViewModel.userId. A missing index, an empty
        // list or null data shows the post-deleted toast and closes the screen. autoPlay is set
        // only once items exist, and that arms loadDown in the scroll listener.
        videoViewModel.initialPostsLiveData.observe(this, Observer<Resource<Array<PostData>?>> {
            it ?: return@Observer
            when (it.status) {
                Resource.State.SUCCESS -> {
                    it.data?.let {
                        if (it.isNotEmpty()) {
                            mAdapter.setItems(it.toList())
                            if (mAdapter.itemCount > 0) {
                                val pos = mAdapter.indexOf(videoViewModel.userId)
                                if (pos >= 0) {
                                    recycle_view?.scrollToPosition(pos)
                                } else {
                                    ToastUtils.show(getString(R.string.post_deleted))
                                    finish()
                                }
                                autoPlay = true
                            }
                        } else {
                            ToastUtils.show(getString(R.string.post_deleted))
                            finish()
                        }
                    } ?: let {
                        ToastUtils.show(getString(R.string.post_deleted))
                        finish()
                    }
                    // The error views are hidden on every success, including the branches that
                    // finish the screen.
                    text_error?.visibility = View.GONE
                    image_error?.visibility = View.GONE
                }
                Resource.State.ERROR -> {
                    // An error empties the adapter and shows the error text and image; tapping the
                    // text retries the load.
                    mAdapter.setItems(null)
                    text_error?.visibility = View.VISIBLE
                    image_error?.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        })

        // Results of loadDown are placed in front of the current items.
        videoViewModel.downPostsLiveData.observe(this, Observer<Resource<Array<PostData>?>> {
            it ?: return@Observer
            when (it.status) {
                Resource.State.SUCCESS -> {
                    mAdapter.prependItems(it.data?.toList())
                }
                Resource.State.ERROR -> {

                }
                Resource.State.LOADING -> {

                }
            }
        })

        // Only a false value reaches the adapter: null and true return early, so once loading at
        // the end is turned off, a later true is not passed on. The canLoadDown observer below
        // works the same way.
        videoViewModel.canLoadUp.observe(this, Observer<Boolean> {
            if (it == null) {
                return@Observer
            }
            if (it) {
                return@Observer
            }
            mAdapter.setLoadUpEnabled(it)
        })

        videoViewModel.canLoadDown.observe(this, Observer<Boolean> {
            if (it == null) {
                return@Observer
            }
            if (it) {
                return@Observer
            }
            mAdapter.setLoadDownEnabled(it)
        })

        mAdapter.setListener(object : VideoAdapter.Listener {
            override fun onActivityClick(data: PostData) {
                val activityId = data.activity.id
                RankActivity.startById(this@UserPlayerActivity, activityId)
            }

            override fun onShootClick(data: PostData) {
                checkAndStartImitation(data)
            }

            override fun onShareClick(data: PostData) {
                share(data)
            }

            override fun onAuthorClick(data: PostData) {
                val id = data.author_id
                // A fire-and-forget tracking request carrying the author id and post id is sent
                // before the author's web page opens by uid.
                RequestBuilder<Any>()
                        .url(ApiRequest("https://ping.clipmaker.example/viewshootmaterial.gif")
                                .addParam("imitationid", id)
                                .addParam("materialid", data.id)
                                .build())
                        .execute()
                WebViewActivity.start(this@UserPlayerActivity, ApiManager.AUTHOR_PAGE + data.author.uid)
            }

            override fun onCommentClick(data: PostData) {
                // The comment view is the post detail page with type=comment added as a query.
                val uri = ApiManager.POST_DETAIL + data.id + "?type=comment"
                WebViewActivity.start(this@UserPlayerActivity, uri)
            }

            override fun onLikeClick(data: PostData) {
                requireLoginThenLike(data)
            }

            override fun onTemplateClick(data: PostData) {
                // Posts without a template ignore the tap. The template list page opens for a
                // result with REQUEST_RECORDER, which onActivityResult handles.
                if (data.tpl == null) {
                    return
                }
                WebViewActivity.startForResult(this@UserPlayerActivity,
                        String.format(ApiManager.SHOW_LIST, data.tpl.id), null, PageBridge.REQUEST_RECORDER)
            }

            override fun onFollowClick(data: PostData) {
                requireLoginThenFollow(data)
            }
        })
    }

    // Shared by like and follow: while one request is in flight, taps on either action are
    // dropped. Each path must clear it on every outcome, or both actions stay blocked.
    private var requesting = false

    // Without a token, the like runs only after a successful login, and cancelling drops it.
    // requireLoginThenFollow works the same way for follow.
    private fun requireLoginThenLike(data: PostData) {
        if (UserPreference.getToken() == null) {
            val loginDialog = LoginDialog()
            loginDialog.setListener(object : LoginDialog.LoginDialogListener {

                override fun onLoginSuccess() {
                    like(data)
                }

                override fun onCancel() {
                }
            })
            loginDialog.show(supportFragmentManager, "login")
        } else {
            like(data)
        }
    }

    // Stays false until the initial load succeeds; the scroll listener loads earlier items only
    // when it is true.
    private var autoPlay = false

    // Reports an analytics event, sends the like or cancel request, then sends a separate tracking
    // ping. The operation comes from the current flag: like == 1 sends cancel, and any other value
    // sends like.
    private fun like(data: PostData) {
        if (requesting) {
            return
        }
        requesting = true
        val videoId = data.id
        val uid = UserPreference.getUid()
        val params = mutableMapOf<String, String?>()
        // A null id is reported as an empty string; the map accepts null values, so uid is passed
        // on as returned.
        params["videoId"] = if (null == videoId) "" else videoId
        params["uid"] = uid
        params["userIsNew"] = UserPreference.isNewUser().toString()
        MTAReportUtil.trackCustomEvent(this, "视频点赞", params)

        val request = ApiRequest(ApiManager.LIKE).addCommonParams()
        RequestBuilder<FollowNum>()
                .url(request.build())
                .method("POST")
                .param("id", data.id)
                .param("type", "post")
                .type(FollowNumTypeToken().type)
                .param("operation", if (data.like == 1) "cancel" else "like")
                .callback(object : RequestBuilder.RequestCallback<FollowNum> {
                    // The server's count replaces the local one, and the flag flips by adding one
                    // modulo two: 0 becomes 1 and 1 becomes 0.
                    override fun onSuccess(followNum: FollowNum, pagination: BaseBean<*>.Pagination?) {
                        data.count_like = followNum.likenum
                        data.like += 1
                        data.like %= 2
                        // View work is posted to the UI thread. The update goes to whichever item
                        // is snapped when it runs, and requesting is cleared only there.
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                requesting = false
                                val res = if (data.like == 1) R.drawable.followed_up else R.drawable.follow_up
                                val draw = GifApplication.getInstance().resources.getDrawable(res)
                                // setCompoundDrawables draws with the drawable's existing bounds,
                                // so they are set to the intrinsic size first; without this the
                                // icon would have empty bounds.
                                draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
                                val view = snapHelper.findSnapView(layoutManager)
                                view?.findViewById<TextView>(R.id.text_follow_num)?.setCompoundDrawables(null, draw, null, null)
                                view?.findViewById<TextView>(R.id.text_follow_num)?.text = followNum.likenum.toString()
                                if (data.like == 1) {
                                    LikeSuccessDialog(this@UserPlayerActivity).show()
                                }
                            }
                        })
                    }

                    // requesting is cleared at once so the user can retry, and the server's
                    // message is shown.
                    override fun onFailure(e: Exception) {
                        requesting = false
                        ToastUtils.show(e.message)
                        if (NetworkUtils.getNetworkType() != NetworkUtils.NETWORK_NONE) {
                            // With any network the icon is redrawn from the unchanged flag, since
                            // the request failed.
                            ThreadUtils.runOnUiThread(object : UiTask() {
                                override fun run() {
                                    val res = if (data.like == 1) R.drawable.followed_up else R.drawable.follow_up
                                    val draw = GifApplication.getInstance().resources.getDrawable(res)
                                    draw.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
                                    val view = snapHelper.findSnapView(layoutManager)
                                    view?.findViewById<TextView>(R.id.text_follow_num)?.setCompoundDrawables(null, draw, null, null)
                                }
                            })
                        }
                    }
                }).execute()
        // The tracking ping is built from data.like as it stands when this line runs. imitationid
        // is added only for a non-blank template id, and flowitemid only for a non-empty post id.
        var like = ApiRequest("https://ping.clipmaker.example/zan.gif").addParam("isLike", "" + data.like.toString())
                .addParam("page", "imitation")
        if (data.tpl != null) {
            val tplId = data.tpl.id
            if (!StringUtils.isEmpty(tplId.trim({ it <= ' ' }))) {
                like = like.addParam("imitationid", data.tpl.id)
            }
        }
        val id = data.id
        if (id != null && id.isNotEmpty()) {
            like = like.addParam("flowitemid", id)
        }
        RequestBuilder<Any>().url(like.build()).execute()
    }

    // Returns early unless the post has at least one image, because the share icon is
    // imgs[0].thumb.
    private fun share(data: PostData?) {
        if (data == null || data.imgs == null || data.imgs.isEmpty()) {
            return
        }
        val shareDialog = ShareDialog(this)
        val shareData = JSShare(true)
        shareData.type = "web"
        shareData.platform = ArrayList()
        shareData.platform.add("QQ")
        shareData.platform.add("WeChatSession")
        shareData.platform.add("WeChatTimeline")
        shareData.platform.add("QZone")
        shareData.platform.add("WeiBo")
        shareData.platform.add("DingTalk")
        shareData.platform.add("StoreVideo")
        // The owner of the post gets a delete entry among the share options; anyone else, and any
        // post without an author uid, gets report.
        if (data.author != null && data.author.uid != null && data.author.uid == UserPreference.getUid()) {
            shareData.platform.add("delete")
        } else {
            shareData.platform.add("report")
        }
        if (data.share != null && data.share.title != null) {
            shareData.data.title = data.share.title
        } else {
            // Fallback title, used when the share title is missing: the author's name leads it when
            // there is an author.
            shareData.data.title = (if (data.author != null) data.author.name + ":" else "") + GifApplication.getInstance().resources.getString(R.string.follow_share_title)
        }
        // Each share field uses the server-supplied value when present and a local fallback
        // otherwise; the link falls back to the post detail page.
        shareData.data.url = if (data.share != null && data.share.url != null) data.share.url else ApiManager.POST_DETAIL + data.id
        if (data.share != null && data.share.summary != null) {
            shareData.data.content = data.share.summary
        } else {
            shareData.data.content = GifApplication.getInstance().resources.getString(R.string.share_descrption)
        }
        shareData.data.icon = data.imgs[0].thumb
        shareData.data.reportId = data.id
        shareData.data.tplId = if (data.tpl != null) data.tpl.id else null
        shareData.data.videoUrl = data.video_dl_url
        shareData.data.type = "video"

        shareDialog.setShareData(shareData, null)

        // Playback is paused just before the dialog shows and resumed when it closes.
        shareDialog.setOnDismissListener {
            playCurrentVideo()
        }

        // After a completed share, the server is sent the post id, the local share count goes up
        // by one, and the share button of the snapped item shows the new count.
        shareDialog.setListener { postId ->
            RequestBuilder<Any>()
                    .url(ApiRequest(ApiManager.SHARE_POST).addParam("post_id", postId).build())
                    .execute()
            data.count_share++
            ThreadUtils.runOnUiThread(object : UiTask() {
                override fun run() {
                    val view = snapHelper.findSnapView(layoutManager)
                    view?.findViewById<TextView>(R.id.btn_share)?.text = data.count_share.toString()
                }
            })
        }
        pauseCurrentVideo()
        shareDialog.show()
        // The tracking ping carries the template id, which is null when the post has no template.
        val request = ApiRequest("https://ping.clipmaker.example/shareflowitem.gif")
                .addParam("imitationid", shareData.data.tplId)
                .addParam("page", "imitation")
                .addParam("refer", "app")
                .addParam("type", "video")
        RequestBuilder<Any>().url(request.build()).execute()
    }

    private fun requireLoginThenFollow(data: PostData) {
        if (UserPreference.getToken() == null) {
            val loginDialog = LoginDialog()
            loginDialog.setListener(object : LoginDialog.LoginDialogListener {

                override fun onLoginSuccess() {
                    follow(data)
                }

                override fun onCancel() {

                }

            })
            loginDialog.show(supportFragmentManager, "login")
        } else {
            follow(data)
        }
    }

    // Sends a follow request for the author's uid. On success, playFollowAnimation takes over and
    // clears requesting, either at once when no item is snapped or when the animation ends. On
    // failure, requesting is cleared here.
    private fun follow(data: PostData) {
        if (requesting) {
            return
        }
        requesting = true

        val request = ApiRequest(ApiManager.FOLLOW_USER).addCommonParams()
        RequestBuilder<Any>()
                .url(request.build())
                .method("POST")
                .param("follow_uid", data.author.uid)
                .param("type", "1")
                .callback(object : RequestBuilder.RequestCallback<Any> {
                    // Only a success marks the author as followed (relation = 1); an error says why.
                    override fun onSuccess(result: Any, pagination: BaseBean<*>.Pagination?) {
                        playFollowAnimation(data)
                    }

                    override fun onFailure(e: Exception) {
                        requesting = false
                        ToastUtils.show(e.message)
                    }
                })
                .execute()
    }

    // Swaps the add icon for a tick and then hides the follow button of the snapped item.
    private fun playFollowAnimation(data: PostData) {
        // With no snapped item view this returns before relation is set, clearing requesting so
        // later like or follow taps go through.
        val itemView = snapHelper.findSnapView(layoutManager) ?: run {
            requesting = false
            return
        }
        data.relation = 1
        ToastUtils.show("关注成功")
        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                // The add icon rotates from 0 to 90 degrees about its centre while fading out,
                // both over 300 ms.
                val anim1 = RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                anim1.duration = 300
                val animAlpha1 = AlphaAnimation(1f, 0f)
                animAlpha1.duration = 300
                // The tick icon rotates from -90 to 0 degrees over 300 ms, starting 100 ms after
                // the add icon, while fading in.
                val anim2 = RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                anim2.duration = 300
                anim2.startOffset = 100
                val animAlpha2 = AlphaAnimation(0f, 1f)
                anim2.startOffset = 100
                animAlpha2.duration = 300

                // AnimationSet(false) keeps each child's own interpolator; each set just groups a
                // rotation and a fade so that they run together.
                val animSet1 = AnimationSet(false)
                animSet1.addAnimation(anim1)
                animSet1.addAnimation(animAlpha1)

                val animSet2 = AnimationSet(false)
                animSet2.addAnimation(anim2)
                animSet2.addAnimation(animAlpha2)

                animSet1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        itemView.findViewById<ImageView>(R.id.anim_add)?.alpha = 0f
                    }

                    override fun onAnimationStart(animation: Animation) {
                        itemView.findViewById<ImageView>(R.id.anim_add)?.alpha = 1f
                    }
                })

                // A third stage runs when the tick set ends: the tick fades out over 100 ms.
                val tickAnim = AlphaAnimation(1f, 0f)
                tickAnim.duration = 100
                tickAnim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    // Once every stage has played, the follow button is hidden, both icons' alphas
                    // return to their starting values and requesting is cleared.
                    override fun onAnimationEnd(animation: Animation) {
                        itemView.findViewById<FrameLayout>(R.id.btn_follow_me)?.visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.anim_add)?.alpha = 1f
                        itemView.findViewById<ImageView>(R.id.anim_tick)?.alpha = 0f
                        requesting = false
                    }

                    override fun onAnimationStart(animation: Animation) {

                    }

                })

                animSet2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        itemView.findViewById<ImageView>(R.id.anim_tick)?.alpha = 1f
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        itemView.findViewById<ImageView>(R.id.anim_tick)?.startAnimation(tickAnim)
                    }
                })

                // Both sets start together, and the tick's rotation offset gives the add icon a
                // head start.
                itemView.findViewById<ImageView>(R.id.anim_add)?.startAnimation(animSet1)

                itemView.findViewById<ImageView>(R.id.anim_tick)?.startAnimation(animSet2)
            }
        })
    }

    // Stops silently when the post has no template or a blank template id, and stops with a toast
    // when the template is not online. An activity id is carried only while that activity is
    // running.
    private fun checkAndStartImitation(data: PostData) {
        var activityId: String? = null
        val tplId = if (data.tpl != null) data.tpl.id else null
        if (tplId == null || StringUtils.isEmpty(tplId.trim({ it <= ' ' }))) {
            return
        }
        // The comparison is in whole seconds since the epoch, so the activity bounds are read as
        // seconds. The range is inclusive: with start 1000, end 2000 and now 2000, the id is kept.
        val time = System.currentTimeMillis() / 1000
        if (data.activity != null && time <= data.activity.end_datetime && time >= data.activity.start_datetime) {
            activityId = data.activity.id
        }

        if (data.tpl.status != AppConstants.TPL_STATUS_ONLINE) {
            ToastUtils.show(getString(R.string.gif_is_offline))
            return
        }
        // Recording needs a login. The recorder opens after a successful login, or at once when a
        // token already exists.
        if (UserPreference.getToken() == null) {
            val loginDialog = LoginDialog()
            loginDialog.setListener(object : LoginDialog.LoginDialogListener {

                override fun onLoginSuccess() {
                    openRecorder(tplId, data.id, activityId)
                }

                override fun onCancel() {

                }

            })
            loginDialog.show(supportFragmentManager, "login")
        } else {
            openRecorder(tplId, data.id, activityId)
        }
    }

    // Hands the ids to the recorder, turning blank ones into null; the request code tells
    // onActivityResult how to route the recorder's result.
    private fun openRecorder(tplId: String?, postId: String?, actId: String?) {
        // No usable activity id selects REQUEST_RECORDER and a null activity. Otherwise
        // REQUEST_PLAYER is used and the id is passed on.
        val withoutActivity = actId == null || StringUtils.isEmpty(actId.trim({ it <= ' ' }))
        // blank ids are passed on as null
        VideoRecorderActivity.launchRecorderWithActivity(this,
                if (postId == null || StringUtils.isEmpty(postId.trim({ it <= ' ' }))) null else postId,
                if (tplId == null || StringUtils.isEmpty(tplId.trim({ it <= ' ' }))) null else tplId,
                if (withoutActivity) PageBridge.REQUEST_RECORDER else PageBridge.REQUEST_PLAYER,
                "detailshootitem", if (withoutActivity) null else actId)
    }

    // Acts only on RESULT_OK with a non-null intent; both branches read the new post from the
    // videInfo extra.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PageBridge.REQUEST_PLAYER -> {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    val videInfo = data.getParcelableExtra<Post>("videInfo")
                    // After a recording linked to an activity, MainActivity opens on tab (1, 1)
                    // with CLEAR_TOP and RankActivity opens above it with the post, so Back from
                    // the ranking lands on the main screen.
                    val nextIntents = arrayOf(Intent(this@UserPlayerActivity, MainActivity::class.java)
                            .putExtra("tab_info", TabsInfo(1, 1))
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), Intent(this@UserPlayerActivity, RankActivity::class.java)
                            .putExtra(RankActivity.postKey, videInfo))
                    startActivities(nextIntents)
                }
            }
            PageBridge.REQUEST_RECORDER -> {
                if (Activity.RESULT_OK == resultCode && data != null) {
                    val videInfo = data.getParcelableExtra<Post>("videInfo")
                    // A recording not linked to an activity opens MainActivity on tab (0, 0) with
                    // the new post.
                    MainActivity.start(this, TabsInfo(0, 0), videInfo)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Does nothing when no item is snapped or the snapped item has no video view, as before the
    // list has items.
    private fun playCurrentVideo() {
        val view = snapHelper.findSnapView(layoutManager)
        view?.findViewById<MVideoView>(R.id.video_view)?.start()
    }

    private fun pauseCurrentVideo() {
        snapHelper.findSnapView(layoutManager)?.findViewById<MVideoView>(R.id.video_view)?.pause()
    }

    // Pausing also shows the cover image over the paused video.
    override fun onPause() {
        pauseCurrentVideo()
        snapHelper.findSnapView(layoutManager)?.findViewById<SimpleDraweeView>(R.id.image_video)?.visibility = View.VISIBLE
        super.onPause()
    }

    // Restarts the snapped item on returning to the screen; with no snapped item, nothing happens.
    override fun onResume() {
        super.onResume()
        playCurrentVideo()
    }

    override fun onDestroy() {
        recycle_view?.removeOnScrollListener(mScrollListener)
        super.onDestroy()
    }

    // Subclassing TypeToken keeps the generic type BaseBean<FollowNum> at runtime, which Gson
    // needs to parse the like response.
    class FollowNumTypeToken : TypeToken<BaseBean<FollowNum>>() {

    }

    companion object {

        /**
         * Opens the screen for a result; postId and authId become the extras that initViews passes
         * to the view model.
         */
        fun start(context: Activity, postId: String, authId: String?, requestCode: Int) {
            context.startActivityForResult(Intent(context, UserPlayerActivity::class.java)
                    .putExtra("authId", authId)
                    .putExtra("postId", postId), requestCode)
        }

    }
}
