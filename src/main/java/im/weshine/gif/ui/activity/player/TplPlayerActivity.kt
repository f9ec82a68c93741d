/*
 * Shows a vertical feed of template video posts, one item per page, loaded in batches from a
 * TplVideoViewModel that is seeded with the post id passed to launch. The PagerSnapHelper settles
 * on one item at a time. Scroll callbacks, lifecycle callbacks and dialogs reach that item's view
 * through findSnapView to start or pause its video and to update its like count, share count and
 * follow badge. Like and follow requests share the requesting flag, so a second tap is refused
 * until the first response or follow animation clears it. Actions that need an account first show
 * LoginDialog, and onActivityResult sends a post returned from the recorder on to the main or rank
 * screen.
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
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.network.ApiManager
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.RequestBuilder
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
import im.weshine.gif.ui.viewmodel.TplVideoViewModel
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.ImageLoader
import im.weshine.gif.utils.NetworkUtils
import im.weshine.gif.utils.StringUtils
import im.weshine.gif.utils.ThreadUtils
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.AppConstants
import im.weshine.gif.utils.ext.onClick
import java.util.ArrayList

class TplPlayerActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen for a result with the post id under the "postId" extra, which
         * initData passes to the view model; requesCode is returned to the caller's
         * onActivityResult.
         */
        fun launch(context: Activity, postId: String, requesCode: Int) {
            context.startActivityForResult(
                    Intent(context, TplPlayerActivity::class.java).putExtra("postId", postId),
                    requesCode
            )
        }
    }

    /**
     * Created on first use in initData; the posts observer appends each successful batch to it,
     * and the scroll and preload code read its item count and items.
     */
    private val mAdapter by lazy {
        VideoAdapter(this)
    }

    private val mScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starts true, so onScrolled calls made before the user first scrolls can start
             * playback; any scroll state change turns it off until the list is idle again.
             */
            private var autoLoad = true

            /**
             * Every state change, such as dragging or settling, disables the onScrolled preload;
             * only reaching idle runs preloadNextThumb, which also starts the snapped video, and
             * turns it back on.
             */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                autoLoad = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadNextThumb()
                    autoLoad = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Asks the view model for more data when fewer than three items lie past the
                // first visible position; this runs on every scroll callback, so loadData can be called
                // many times in a row.
                if (layoutManager.findFirstVisibleItemPosition() + 2 >= mAdapter.itemCount) {
                    // Worked example: with 10 items and first visible position 8, 8 + 2 = 10 >= 10
                    // asks for more, while at position 7 it does not; with nothing laid out the
                    // position is -1, and 1 >= 0 also asks.
                    videoViewModel.loadMore()
                }
                // During a drag or fling this is skipped, so playback and preloading wait for the
                // idle callback.
                if (autoLoad) {
                    preloadNextThumb()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    private val mAttachStateListener by lazy {
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            /**
             * A view leaving the window has its cover image shown again and its video stopped, so
             * no detached item keeps playing and a reused view comes back showing its cover.
             */
            override fun onChildViewDetachedFromWindow(view: View) {
                view?.findViewById<SimpleDraweeView>(R.id.image_video)?.visibility = View.VISIBLE
                view?.findViewById<MVideoView>(R.id.video_view)?.stopPlayback()
            }
        }
    }

    /**
     * Set in initData, which onCreate calls before bindListeners observes its LiveData; reading it
     * earlier would throw, because it is lateinit.
     */
    private lateinit var videoViewModel: TplVideoViewModel
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * One flag for both like and follow requests, so a pending like also blocks a follow tap and
     * the other way round.
     */
    private var requesting = false

    /**
     * findSnapView on it returns null when no item is laid out, and every caller checks for that
     * before touching the item.
     */
    private lateinit var snapHelper : PagerSnapHelper

    private var pendingRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.player_list)
        // setContentView must come first because initData and bindListeners look up views by id;
        // initData must also come before bindListeners, which uses videoViewModel.
        initData()
        bindListeners()
    }

    fun initData() {
        videoViewModel = ViewModelProviders.of(this)[TplVideoViewModel::class.java]
        // A missing extra passes null through to the view model unchanged.
        videoViewModel.setTargetId(intent?.getStringExtra("postId"))
        // The first batch is requested here; its result reaches the postsLiveData observer
        // registered in bindListeners.
        videoViewModel.loadMore()

        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // Each later step looks the RecyclerView up again by id, and the safe calls skip the step
        // if the layout has no such view.
        findViewById<RecyclerView>(R.id.recycle_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycle_view)?.adapter = mAdapter


        // The snap helper keeps one item centred; later code reads the current item's view from it
        // with findSnapView(layoutManager).
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycle_view))
    }

    /**
     * Called from the idle callback and from every onScrolled while autoLoad is true, so it can
     * run many times during one scroll and start the same video and preload the same image again.
     */
    private fun preloadNextThumb() {
        // Playback of the snapped item starts before the thumbnail is preloaded.
        playCurrentVideo()
        // The item after the first visible position is used; a missing item, an empty or missing
        // image list or a missing thumbnail skips the preload.
        mAdapter.getItem(layoutManager.findFirstVisibleItemPosition() + 1)
                ?.imgs
                ?.firstOrNull()
                ?.thumb_w_fixed
                ?.let {
                    // For example, with first visible position 3 this preloads the fixed-width
                    // thumbnail of the first image of item 4.
                    ImageLoader.preload(it)
                }
    }

    fun bindListeners() {
        // Finishes without setting a result, so the caller of launch receives RESULT_CANCELED.
        findViewById<ImageView>(R.id.btn_back)?.onClick({
            finish()
        })

        findViewById<RecyclerView>(R.id.recycle_view)?.addOnScrollListener(mScrollListener)

        findViewById<RecyclerView>(R.id.recycle_view)?.addOnChildAttachStateChangeListener(mAttachStateListener)

        // Tapping the error text retries by asking the view model for another batch, the same call
        // the scroll listener makes.
        findViewById<TextView>(R.id.text_error)?.onClick({
            videoViewModel.loadMore()
        })

        videoViewModel.postsLiveData.observe(this, Observer { resources ->
            run {
                if (resources != null) {
                    when (resources.status) {
                        Resource.State.SUCCESS -> {
                            // Hiding the error views only while the adapter is empty covers a
                            // first load that follows an earlier error.
                            if (mAdapter.isEmpty()) {
                                findViewById<TextView>(R.id.text_error)?.visibility = View.GONE
                                findViewById<ImageView>(R.id.image_error)?.visibility = View.GONE
                            }
                            val data = resources.data
                            // An empty or null first batch closes the screen with the deleted
                            // message; an empty later batch leaves the shown posts.
                            if (data == null || data.isEmpty()) {
                                if (mAdapter.isEmpty()) {
                                    ToastUtils.show(getString(R.string.post_deleted))
                                    finish()
                                }
                            }else{
                                // A copy of the batch is appended, so the adapter does not share
                                // the list held by the resource.
                                mAdapter.appendItems(data.toList())

                                if (mAdapter.itemCount > 0) {
                                    pendingRefresh = true
                                }
                            }
                        }
                        Resource.State.ERROR -> {
                            // Errors after posts are shown are ignored, so the feed stays; only an
                            // empty feed switches to the error views, whose text retries on tap.
                            if (mAdapter.isEmpty()) {
                                mAdapter.setItems(null)
                                findViewById<TextView>(R.id.text_error)?.visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.image_error)?.visibility = View.VISIBLE
                            }
                        }
                        else -> {/*do nothing*/
                        }
                    }
                }
            }
        })

        videoViewModel.hasMoreLiveData.observe(this, Observer { hasMore ->
            run {
                // Null and true are both ignored; only an explicit false calls showNoMore.
                if (hasMore != null && !hasMore) {
                    mAdapter.showNoMore()
                }
            }
        })

        // Each button in an item reports its own PostData here, and the like and follow paths go
        // through the login check first.
        mAdapter.setListener(object : VideoAdapter.Listener {

            override fun onLikeClick(data: PostData) {
                likeAfterLogin(data)
            }

            override fun onFollowClick(data: PostData) {
                followAfterLogin(data)
            }

            override fun onShareClick(data: PostData) {
                showShareDialog(data)
            }

            override fun onTemplateClick(data: PostData) {
                // Posts without a template do nothing; the template list opens with
                // REQUEST_RECORDER, so a post it returns is handled by that branch of
                // onActivityResult.
                data.tpl?.let {
                    WebViewActivity.startForResult(
                            this@TplPlayerActivity,
                            String.format(ApiManager.SHOW_LIST, data.tpl.id),
                            null,
                            PageBridge.REQUEST_RECORDER
                    )
                }
            }

            override fun onAuthorClick(data: PostData) {
                val imitationId = data.author_id
                // A request carrying the author id as imitationid and the post id as materialid is
                // sent with no callback; its result is not awaited, and the author page opens
                // straight away.
                RequestBuilder<Any>()
                        .url(
                                ApiRequest("https://ping.app.example/viewshootmaterial.gif")
                                        .addParam("imitationid", imitationId)
                                        .addParam("materialid", data.id)
                                        .build()
                        )
                        .execute()
                WebViewActivity.start(this@TplPlayerActivity, ApiManager.AUTHOR_PAGE +data.author.uid)
            }

            override fun onCommentClick(data: PostData) {
                // Opens the post's detail page with type=comment added as a query.
                WebViewActivity.start(this@TplPlayerActivity, ApiManager.POST_DETAIL + data.id + "?type=comment")
            }

            override fun onShootClick(data: PostData) {
                startImitationFlow(data)
            }

            override fun onActivityClick(data: PostData) {
                // Opens the rank screen for the post's activity id.
                RankActivity.startById(this@TplPlayerActivity, data.activity.id)
            }
        })
    }

    /**
     * Without a token the like runs only from the login dialog's success callback; cancelling
     * drops the tap.
     */
    private fun likeAfterLogin(data: PostData) {
        if (UserPreference.getToken() == null) {
            val login = LoginDialog()
            login.setListener(object : LoginDialog.LoginDialogListener {
                override fun onCancel() {}

                override fun onLoginSuccess() {
                    toggleLike(data)
                }
            })
            login.show(supportFragmentManager, "login")
        } else {
            toggleLike(data)
        }
    }

    private fun toggleLike(data: PostData) {
        // A tap while any like or follow request is pending is ignored, not queued.
        if (requesting) return

        requesting = true

        // The empty-string fallback is used only in the reported event; the request itself sends
        // data.id.
        val id = data.id ?: ""
        MTAReportUtil.trackCustomEvent(this, "视频点赞", mapOf(
                "videoId" to id,
                "uid" to UserPreference.getUid(),
                "userIsNew" to UserPreference.isNewUser().toString()
        ))

        // The operation comes from the current flag, 1 sending cancel and anything else like; the
        // flag itself changes only in onSuccess.
        RequestBuilder<FollowNum>()
                .url(ApiRequest(ApiManager.LIKE).addCommonParams().build())
                .method("POST")
                .param("id", data.id)
                .param("type", "post")
                .type(object : TypeToken<BaseBean<FollowNum>>() {}.type)
                .param("operation", if (data.like == 1) "cancel" else "like")
                .callback(object : RequestBuilder.RequestCallback<FollowNum> {

                    override fun onSuccess(followNum: FollowNum, pagination: BaseBean<*>.Pagination?) {
                        // The shown count is taken from the server's likenum rather than worked
                        // out locally.
                        data.count_like = followNum.likenum
                        // flip between liked (1) and not liked (0)
                        data.like++
                        data.like = data.like % 2
                        // View changes are posted through ThreadUtils.runOnUiThread, and
                        // requesting is cleared only inside that task, so new taps are refused
                        // until the views are updated.
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                requesting = false
                                val draw = if (data.like == 1)
                                    R.drawable.followed_up
                                else
                                    R.drawable.follow_up

                                val icon = GifApplication.getInstance().resources.getDrawable(draw)
                                icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)

                                // The icon bounds are set to the drawable's own size above because
                                // setCompoundDrawables, unlike its WithIntrinsicBounds variant,
                                // draws with the bounds as given.
                                snapHelper.findSnapView(layoutManager)?.findViewById<TextView>(R.id.text_follow_num)?.setCompoundDrawables(null, icon, null, null)

                                snapHelper.findSnapView(layoutManager)?.findViewById<TextView>(R.id.text_follow_num)?.text = followNum.likenum.toString()

                                if (data.like == 1) {
                                    // The success dialog appears only when the new state is liked,
                                    // not after an un-like.
                                    LikeSuccessDialog(this@TplPlayerActivity).show()
                                }
                            }
                        })
                    }

                    override fun onFailure(e: Exception) {
                        requesting = false
                        ToastUtils.show(e.message)
                        // When there is a network, the like icon is redrawn from the unchanged
                        // flag; the count text is left unchanged.
                        if (NetworkUtils.getNetworkType() != NetworkUtils.NETWORK_NONE) {
                            ThreadUtils.runOnUiThread(object : UiTask() {
                                override fun run() {
                                    val draw = if (data.like == 1)
                                        R.drawable.followed_up
                                    else
                                        R.drawable.follow_up

                                    val icon = GifApplication.getInstance().resources.getDrawable(draw)
                                    icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
                                    snapHelper.findSnapView(layoutManager)?.findViewById<TextView>(R.id.text_follow_num)?.setCompoundDrawables(null, icon, null, null)
                                }
                            })
                        }
                    }

                }).execute()

        // Built right after the like request is started, so unless that request has already
        // completed, isLike still carries the flag from before the toggle.
        var request: ApiRequest = ApiRequest("https://ping.app.example/zan.gif")
                .addParam("isLike", "" + data.like.toString())
                .addParam("page", "imitation")
        // imitationid is added only for a non-blank template id, and flowitemid below only for a
        // non-empty post id.
        if (data.tpl != null && !StringUtils.isBlank(data.tpl.id.trim())) {
            request = request.addParam("imitationid", data.tpl.id)
        }

        if (!data.id.isNullOrEmpty()) {
            request = request.addParam("flowitemid", data.id)
        }
        RequestBuilder<Any>()
                .url(request.build())
                .execute()
    }

    private fun showShareDialog(post: PostData?) {
        // The share icon is read from imgs[0], so a post with no images opens no dialog.
        if (post == null || post.imgs == null || post.imgs.isEmpty()) return

        val shareDialog = ShareDialog(this)

        val jsShare = JSShare(true)
        jsShare.type = "web"
        // The list ends with one extra entry chosen by ownership: delete for the current user's
        // own post, report for anyone else's.
        jsShare.platform = ArrayList()
        jsShare.platform.add("QQ")
        jsShare.platform.add("WeChatSession")
        jsShare.platform.add("WeChatTimeline")
        jsShare.platform.add("QZone")
        jsShare.platform.add("WeiBo")
        jsShare.platform.add("DingTalk")
        jsShare.platform.add("StoreVideo")
        if (post.author != null && post.author.uid != null && post.author.uid == UserPreference.getUid()) {
            jsShare.platform.add("delete")
        } else {
            jsShare.platform.add("report")
        }


        // Without a share title the author's name leads the title, when there is an author.
        jsShare.data.title = if (post.share != null && post.share.title != null) post.share.title else (if (post.author != null) post.author.name + ":" else "") + GifApplication.getInstance().resources.getString(R.string.follow_share_title)
        // Each share field prefers the post's share data and otherwise falls back to the detail
        // page URL or a string resource.
        jsShare.data.url = if (post.share != null && post.share.url != null) post.share.url else ApiManager.POST_DETAIL + post.id
        jsShare.data.content = if (post.share != null && post.share.summary != null) post.share.summary else GifApplication.getInstance().resources.getString(R.string.share_descrption)
        jsShare.data.icon = post.imgs[0].thumb

        jsShare.data.reportId = post.id
        // Null when the post has no template; the same value is sent as imitationid in the request
        // at the end of this method.
        jsShare.data.tplId = if (post.tpl != null) post.tpl.id else null
        jsShare.data.videoUrl = post.video_dl_url
        jsShare.data.type = "video"

        shareDialog.setShareData(jsShare, null)
        // Dismissal restarts whatever item is snapped then, which balances the pauseCurrentVideo
        // call made just before show.
        shareDialog.setOnDismissListener { playCurrentVideo() }
        shareDialog.setListener(object : ShareDialog.ShareDialogListener {

            override fun onShared(postId: String) {
                // Reports the id the dialog passes back, without a callback; the share count is
                // raised locally at once rather than read back from the server.
                RequestBuilder<Any>()
                        .url(ApiRequest(ApiManager.SHARE_POST).addParam("post_id", postId).build())
                        .execute()
                post.count_share++
                ThreadUtils.runOnUiThread(object : UiTask() {
                    override fun run() {

                        // Updates the share label of the item snapped when the dialog reports the
                        // share.
                        snapHelper.findSnapView(layoutManager)?.findViewById<TextView>(R.id.btn_share)?.text = post.count_share.toString()
                    }
                })
            }
        })
        // Paused before the dialog appears, so the video does not play behind it.
        pauseCurrentVideo()
        shareDialog.show()

        // Sent as soon as the dialog opens, whether or not a share then happens.
        val request = ApiRequest("https://ping.app.example/shareflowitem.gif")
                .addParam("imitationid", jsShare.data.tplId)
                .addParam("page", "imitation")
                .addParam("refer", "app")
                .addParam("type", "video")
        RequestBuilder<Any>()
                .url(request.build())
                .execute()
    }

    /**
     * Same login gate as likes: without a token the follow runs only after a successful login.
     */
    private fun followAfterLogin(data: PostData) {
        if (UserPreference.getToken() == null) {
            val login = LoginDialog()
            login.setListener(object : LoginDialog.LoginDialogListener {
                override fun onCancel() {}

                override fun onLoginSuccess() {
                    followAuthor(data)
                }
            })
            login.show(supportFragmentManager, "login")
        } else {
            followAuthor(data)
        }
    }

    private fun followAuthor(data: PostData) {
        // Shares the guard with toggleLike, so a pending like also blocks this.
        if (requesting) return

        requesting = true

        val request = ApiRequest(ApiManager.FOLLOW_USER).addCommonParams()

        RequestBuilder<Any>()
                .url(request.build())
                .method("POST")
                .param("follow_uid", data.author.uid)
                .param("type", "1")
                .callback(object : RequestBuilder.RequestCallback<Any> {

                    // Only a success shows the author as followed; a failure says why.
                    override fun onSuccess(result: Any, pagination: BaseBean<*>.Pagination?) {
                        // requesting stays set on success; playFollowAnimation clears it when
                        // there is no snapped view or when its last animation ends.
                        playFollowAnimation(data)
                    }

                    override fun onFailure(e: Exception) {
                        requesting = false
                        ToastUtils.show(e.message)
                    }
                })
                .execute()
    }

    private fun playFollowAnimation(data: PostData) {
        // Nothing is animated when no view is snapped; the shared request flag is cleared then.
        val snapView = snapHelper.findSnapView(layoutManager)
        if (snapView != null) {
            // The post is marked as followed (relation 1), and the toast shown, only in this
            // branch.
            data.relation = 1
            ToastUtils.show("关注成功")
            ThreadUtils.runOnUiThread(object : UiTask() {
                override fun run() {
                    // Timeline: anim_add turns 0 to 90 degrees and fades out over 300 ms;
                    // anim_tick starts 100 ms later, turning -90 to 0 and fading in until 400 ms,
                    // then fades out over 100 ms.
                    val rotateAnim1 = RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    rotateAnim1.duration = 300
                    val alphaAnim1 = AlphaAnimation(1f, 0f)
                    alphaAnim1.duration = 300
                    val rotateAnim2 = RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f)
                    rotateAnim2.duration = 300
                    rotateAnim2.startOffset = 100
                    val alphaAnim2 = AlphaAnimation(0f, 1f)
                    alphaAnim2.startOffset = 100
                    alphaAnim2.duration = 300


                    // False keeps each child's own interpolator instead of sharing the set's one.
                    val set1 = AnimationSet(false)
                    set1.addAnimation(rotateAnim1)
                    set1.addAnimation(alphaAnim1)

                    val set2 = AnimationSet(false)
                    set2.addAnimation(rotateAnim2)
                    set2.addAnimation(alphaAnim2)

                    set1.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            // The view alpha is set around the animation because an Animation
                            // without fillAfter drops its effect at the end; setting 0 on end
                            // keeps the add icon hidden afterwards.
                            snapView.findViewById<ImageView>(R.id.anim_add)?.setAlpha(1f)
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            snapView.findViewById<ImageView>(R.id.anim_add)?.setAlpha(0f)
                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }
                    })
                    // Runs only once set2 ends, giving the tick a short fade-out before the follow
                    // button is hidden.
                    val alpha = AlphaAnimation(1f, 0f)
                    alpha.duration = 100
                    alpha.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            // After the button is hidden, both icons are put back to their resting
                            // alpha, add visible and tick hidden, ready for the next time the
                            // button is shown.
                            snapView.findViewById<FrameLayout>(R.id.btn_follow_me)?.visibility = View.GONE

                            snapView.findViewById<ImageView>(R.id.anim_add)?.setAlpha(1f)

                            snapView.findViewById<ImageView>(R.id.anim_tick)?.setAlpha(0f)
                            // On the animated path this is the only place the shared request flag
                            // is cleared.
                            requesting = false
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })

                    set2.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            snapView.findViewById<ImageView>(R.id.anim_tick)?.setAlpha(1f)
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            // Chains the tick's fade-out to the end of its turn-and-fade-in set.
                            snapView.findViewById<ImageView>(R.id.anim_tick)?.startAnimation(alpha)
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })

                    // Both sets start together; the 100 ms start offsets in set2 make the tick
                    // begin as the add icon is mid-turn.
                    snapView.findViewById<ImageView>(R.id.anim_add)?.startAnimation(set1)
                    snapView.findViewById<ImageView>(R.id.anim_tick)?.startAnimation(set2)
                }
            })
        } else {
            requesting = false
        }
    }

    private fun startImitationFlow(data: PostData) {
        val imitationId = if (data.tpl != null) data.tpl.id else null

        // No template or a blank template id ends the flow silently; an offline template shows a
        // toast instead.
        if (imitationId == null || StringUtils.isBlank(imitationId.trim())) return

        if (data.tpl.status != AppConstants.TPL_STATUS_ONLINE) {
            ToastUtils.show(getString(R.string.gif_is_offline))
            return
        }
        // Seconds since the epoch, compared with the activity's start and end times with both ends
        // included: with start 1000 and end 2000, now 1500 passes the id and 2001 gives null.
        val currentTime = System.currentTimeMillis() / 1000
        // only pass the activity while it is running
        val activityId = if (data.activity != null && currentTime <= data.activity.end_datetime
                && currentTime >= data.activity.start_datetime)
            data.activity.id
        else
            null
        // The template id and activity window are settled at tap time, so a login that finishes
        // later still uses them.
        if (UserPreference.getToken() == null) {
            val login = LoginDialog()
            login.setListener(object : LoginDialog.LoginDialogListener {
                override fun onCancel() {}

                override fun onLoginSuccess() {
                    openRecorder(imitationId, data.id, activityId)
                }
            })
            login.show(supportFragmentManager, "login")
            return
        }
        openRecorder(imitationId, data.id, activityId)

    }

    private fun openRecorder(imitationId: String?, flowItemId: String?, activityId: String?) {
        // A non-blank activity id picks REQUEST_PLAYER and passes the id on; otherwise
        // REQUEST_RECORDER is used and no activity id is sent.
        val hasActivityId = activityId != null && !StringUtils.isBlank(activityId.trim())
        // Blank post and template ids are sent as null; the source tag passed along is
        // "detailshootitem".
        VideoRecorderActivity.launchRecorderWithActivity(this,
                if (flowItemId == null || StringUtils.isBlank(flowItemId.trim())) null else flowItemId,
                if (imitationId == null || StringUtils.isBlank(imitationId.trim())) null else imitationId,
                if (hasActivityId) PageBridge.REQUEST_PLAYER else PageBridge.REQUEST_RECORDER,
                "detailshootitem", if (hasActivityId) activityId else null)
    }

    /**
     * Starts playback of the snapped item's video; onResume and the share dialog's dismiss rely on
     * that.
     */
    private fun playCurrentVideo() {
        // With no snapped item, for example while the list is empty, nothing starts.
        val snapView = snapHelper.findSnapView(layoutManager)
        if (snapView != null) {
            snapView.findViewById<MVideoView>(R.id.video_view)?.start()
        }
    }

    /**
     * Pauses the snapped item's video rather than stopping it.
     */
    private fun pauseCurrentVideo() {
        val snapView = snapHelper.findSnapView(layoutManager)
        if (snapView != null) {
            snapView.findViewById<MVideoView>(R.id.video_view)?.pause()
        }
    }

    /**
     * After pausing, the snapped item's cover image is made visible again, the same as a detached
     * item gets.
     */
    override fun onPause() {
        pauseCurrentVideo()

        val snapView = snapHelper.findSnapView(layoutManager)
        if (snapView != null) {
            snapView.findViewById<SimpleDraweeView>(R.id.image_video)?.visibility = View.VISIBLE
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // When no item is laid out yet, this does nothing, and playback then starts from the
        // scroll callbacks.
        playCurrentVideo()
    }

    override fun onDestroy() {
        // Removing the scroll listener stops it from asking the view model for more data after the
        // activity is destroyed.
        findViewById<RecyclerView>(R.id.recycle_view)?.removeOnScrollListener(mScrollListener)

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // REQUEST_RECORDER comes from the template page and the plain recorder; a returned post
            // opens the main screen with tabs 0, 0.
            PageBridge.REQUEST_RECORDER -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The returned post is read from the "videInfo" extra and handed to the main
                    // screen.
                    MainActivity.start(this, TabsInfo(0, 0), data.getParcelableExtra<Post>("videInfo"))
                }
            }
            // REQUEST_PLAYER comes from the recorder with an activity; the main screen is started
            // under the rank screen, so back from the rank screen lands on the main screen.
            PageBridge.REQUEST_PLAYER -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val post = data.getParcelableExtra<Post>("videInfo")
                    val intentMain = Intent(this, MainActivity::class.java)
                    intentMain.putExtra("tab_info", TabsInfo(1, 1))
                    // FLAG_ACTIVITY_CLEAR_TOP finishes whatever sits above an existing main screen
                    // in the task, this screen included.
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    val rankIntent = Intent(this, RankActivity::class.java)
                    rankIntent.putExtra(RankActivity.postKey, post)
                    // The last intent ends up on top, so the rank screen shows first, with the
                    // main screen beneath it.
                    startActivities(arrayOf(intentMain, rankIntent))
                }
            }
        }
        // Other request codes are passed to super only, after the branches above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
