/*
 * Shows one topic's posts as a horizontally paged video list, with a strip of tab thumbnails, a
 * template GIF and a panel of author, counts, follow and like controls. setTopic starts paging
 * through loadPage, which fetches ten posts per request and appends them to the PostAdapter that
 * the tab strip also shares. The video scroll listener keeps currentPosition on the first visible
 * post, plays it, syncs the tab selection and refills the panel from that post. Like and follow
 * share the requesting flag, so only one of those calls is handled at a time. A gesture detector
 * takes vertical moves from the children and slides the panel with them.
 */
package im.weshine.gif.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.reflect.TypeToken;

import im.weshine.gif.GifApplication;
import im.weshine.gif.R;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.PostData;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.adapter.follow.PostAdapter;
import im.weshine.gif.ui.adapter.follow.TabAdapter;
import im.weshine.gif.ui.custom.videoview.MVideoView;
import im.weshine.gif.ui.dialog.LikeSuccessDialog;
import im.weshine.gif.ui.dialog.LoginDialog;
import im.weshine.gif.utils.DensityUtils;
import im.weshine.gif.utils.ImageLoader;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.StringUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.common.UiTask;
import im.weshine.gif.ui.activity.BaseActivity;

import java.util.List;

/**
 * Constructors only inflate and wire through init; the host drives playback afterwards with
 * setTopic, onPause and onResume.
 */
public class FollowPlayerView extends RelativeLayout
{
    /**
     * Built on the first slide and then reused; each start sets its value range again.
     */
    private ValueAnimator slideAnimator;
    /**
     * Time of the previous item tap in ms. It starts at 0, so the first tap is always far from it
     * and never counts as a second tap.
     */
    private long lastTapTime;

    /**
     * May stay null; every dispatch in the click listener checks it first.
     */
    private PostActionListener listener;

    public void setOnViewClickListener(PostActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * With no stored user, this shows a login dialog and likes only after a successful login;
     * cancelling does nothing. The dialog needs the fragment manager of a BaseActivity, so with
     * any other context nothing is shown and nothing happens.
     */
    private void ensureLoginThenLike()
    {
        if (UserPreference.getUser() == null)
        {
            LoginDialog dialog = new LoginDialog();

            dialog.setListener(new LoginDialog.LoginDialogListener()
            {
                @Override
                public void onCancel()
                {
                }

                @Override
                public void onLoginSuccess()
                {
                    toggleLike();
                }
            });

            if (getContext() instanceof BaseActivity)
            {
                dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "login");
            }
        }
        else
        {
            toggleLike();
        }
    }

    /**
     * Same login gate as ensureLoginThenLike, but it ends in followAuthor.
     */
    private void ensureLoginThenFollow()
    {
        if (UserPreference.getUser() == null)
        {
            LoginDialog dialog = new LoginDialog();

            dialog.setListener(new LoginDialog.LoginDialogListener()
            {
                @Override
                public void onCancel()
                {
                }

                @Override
                public void onLoginSuccess()
                {
                    followAuthor();
                }
            });

            if (getContext() instanceof BaseActivity)
            {
                dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "login");
            }
        }
        else
        {
            followAuthor();
        }
    }

    /**
     * Skips when there is no adapter, no post at currentPosition, or a like or follow call is
     * still outstanding. It sends "cancel" when the view's liked flag is set and "like" otherwise,
     * then sends a separate statistics request without waiting for the first.
     */
    private void toggleLike()
    {
        if (postAdapter != null && postAdapter.getItem(currentPosition) != null && !requesting)
        {
            requesting = true;
            // The post is captured here, so the callbacks update the tapped post even if the user
            // swipes to another one before the reply arrives.
            final PostData post = postAdapter.getItem(currentPosition);
            ApiRequest apiRequest = new ApiRequest(ApiUrls.LIKE).addCommonParams();

            new RequestBuilder<Object>().url(apiRequest.build())
                    .method("POST")
                    .param("id", post.id)
                    .param("type", "post")
                    .param("operation", liked ? "cancel" : "like")
                    .callback(new RequestBuilder.RequestCallback<Object>()
                    {
                        @Override
                        public void onSuccess(Object backup, BaseBean.Pagination pagination)
                        {
                            // This callback may run off the UI thread. Only the flag and counts
                            // change here; views are updated in the posted task. The liked post
                            // flips from its own state; the view's flag only while it is shown.
                            final boolean nowLiked = post.like == 0;
                            if (post == getCurrentData())
                            {
                                FollowPlayerView.this.liked = nowLiked;
                            }

                            // Worked example: like 0 and count 5 become like 1 and count 6; like 1
                            // and count 6 become like 0 and count 5.
                            if (nowLiked)
                            {
                                post.like = 1;
                                post.count_like = post.count_like + 1;
                            }
                            else
                            {
                                post.like = 0;
                                post.count_like = post.count_like - 1;
                            }

                            ThreadUtils.runOnUiThread(new UiTask()
                            {
                                @Override
                                protected void run()
                                {
                                    // Another post shown since keeps its own panel.
                                    if (post != getCurrentData())
                                    {
                                        FollowPlayerView.this.requesting = false;
                                        return;
                                    }
                                    // Content, topic, author and follow visibility are refilled
                                    // from the post with the same rules that reportPage uses.
                                    if (post.content != null && !StringUtils.isEmpty(post.content.trim()))
                                    {
                                        FollowPlayerView.this.contentText.setText(post.content);
                                    }
                                    else
                                    {
                                        FollowPlayerView.this.contentText.setText(null);
                                    }

                                    if (post.tpl != null && post.tpl.topic != null && !StringUtils.isEmpty(post.tpl.topic.trim()))
                                    {
                                        topicText.setVisibility(VISIBLE);
                                        topicText.setText(post.tpl.topic);
                                    }
                                    else
                                    {
                                        topicText.setVisibility(GONE);
                                    }

                                    // Cleared before the dialog is shown, so a like or follow tap
                                    // made while the dialog is up is not ignored.
                                    FollowPlayerView.this.requesting = false;
                                    FollowPlayerView.this.likeCountText.setText(String.valueOf(post.count_like));
                                    // This branch runs only while post is the current one, and in
                                    // that case liked was set from nowLiked, so the icon matches
                                    // post.like.
                                    int id = liked ? R.drawable.followed_up : R.drawable.follow_up;
                                    Drawable drawable = getResources().getDrawable(id);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    FollowPlayerView.this.likeCountText.setCompoundDrawables(null, drawable, null, null);
                                    // The success dialog appears only when the post turns liked,
                                    // not when a like is cancelled.
                                    if (liked)
                                    {
                                        LikeSuccessDialog dialog = new LikeSuccessDialog(getContext());
                                        dialog.show();
                                    }
                                    FollowPlayerView.this.authorText.setText("@" + post.author.name);

                                    // && binds tighter than ||, so the button hides when the user
                                    // already follows (relation 1) or when the author id equals
                                    // the stored uid.
                                    if (post.relation == 1 || post.author_id != null && post.author_id.equals(UserPreference.getUid()))
                                    {
                                        followView.setVisibility(GONE);
                                    }
                                    else
                                    {
                                        followView.setVisibility(VISIBLE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                            // Cleared right away, so the next like or follow tap can go through.
                            FollowPlayerView.this.requesting = false;
                            ToastUtils.showLong(e.getMessage());

                            // On failure with a network present, the like icon is redrawn from the
                            // unchanged liked; post.like and count_like are left unchanged.
                            if (NetworkUtils.getNetworkType() != NetworkUtils.NETWORK_NONE)
                            {
                                ThreadUtils.runOnUiThread(new UiTask()
                                {
                                    @Override
                                    protected void run()
                                    {
                                        int id = liked ? R.drawable.followed_up : R.drawable.follow_up;
                                        Drawable drawable = getResources().getDrawable(id);
                                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                        FollowPlayerView.this.likeCountText.setCompoundDrawables(null, drawable, null, null);
                                    }
                                });
                            }
                        }
                    })
                    .execute();

            // Statistics ping for the like action
            ApiRequest clickRequest = new ApiRequest("https://ping.service.example/zan.gif").addParam("isLike", liked ? "0" : "1").addParam("page", "imitation");

            // imitationid is added only when the post has a template with a non-blank id.
            if (post.tpl != null && !StringUtils.isEmpty(post.tpl.id.trim()))
            {
                clickRequest = clickRequest.addParam("imitationid", post.tpl.id);
            }

            // flowitemid is added only when the post id is non-null and non-empty.
            if (post.id != null && !post.id.isEmpty())
            {
                clickRequest = clickRequest.addParam("flowitemid", post.id);
            }

            // Sent with no callback; its result is ignored.
            new RequestBuilder<>().url(clickRequest.build()).execute();
        }
    }

    /**
     * Follows the current post's author. Only a success shows the follow state as set; a failure
     * says why and lets the next action through.
     */
    private void followAuthor()
    {
        // Same guard as toggleLike: an adapter, a post at currentPosition, and no like or follow
        // call still outstanding.
        if (postAdapter != null && postAdapter.getItem(currentPosition) != null && !requesting)
        {
            requesting = true;
            final PostData post = postAdapter.getItem(currentPosition);
            ApiRequest apiRequest = new ApiRequest(ApiUrls.FOLLOW_USER).addCommonParams();

            new RequestBuilder<Object>().url(apiRequest.build())
                    .method("POST")
                    .param("follow_uid", post.author.uid)
                    .param("type", "1")
                    .callback(new RequestBuilder.RequestCallback<Object>()
                    {
                        @Override
                        public void onSuccess(Object backup, BaseBean.Pagination pagination)
                        {
                            onFollowSucceeded(post);
                        }

                        @Override
                        public void onFailure(Exception e)
                        {
                            FollowPlayerView.this.requesting = false;
                            // Shows the exception message; relation and the follow button stay as
                            // they were.
                            ToastUtils.show(e.getMessage());
                        }
                    })
                    .execute();
        }
    }

    /**
     * Marks the author as followed, then flips the icons inside the follow button on the UI
     * thread. Timeline: imageViewNext turns 0→90° and fades out from 0 to 300 ms; imageViewPre
     * turns -90→0° and fades in from 100 to 400 ms; imageViewPre then fades out from 400 to 500
     * ms. After that the button is hidden and requesting is cleared, so like and follow taps are
     * ignored for the whole animation.
     */
    private void onFollowSucceeded(final PostData post)
    {
        // Set before the UI task is posted, so any later reportPage for this post reads relation 1
        // and keeps the button hidden.
        post.relation = 1;
        ToastUtils.show("关注成功");

        ThreadUtils.runOnUiThread(new UiTask()
        {
            @Override
            protected void run()
            {
                RotateAnimation offAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                offAnim.setDuration(300);
                AlphaAnimation offAlpha = new AlphaAnimation(1, 0);
                offAlpha.setDuration(300);
                RotateAnimation onAnim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                onAnim.setDuration(300);
                onAnim.setStartOffset(100);
                AlphaAnimation onAlpha = new AlphaAnimation(0, 1);
                onAlpha.setStartOffset(100);
                onAlpha.setDuration(300);

                // false lets each child keep its own interpolator instead of sharing the set's.
                AnimationSet offSet = new AnimationSet(false);
                offSet.addAnimation(offAnim);
                offSet.addAnimation(offAlpha);

                AnimationSet onSet = new AnimationSet(false);
                onSet.addAnimation(onAnim);
                onSet.addAnimation(onAlpha);

                offSet.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // A view animation leaves no state behind when it ends, so the alpha is
                        // set by hand: shown at the start, hidden at the end.
                        findViewById(R.id.imageViewNext).setAlpha(1);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        findViewById(R.id.imageViewNext).setAlpha(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

                // Final 100 ms fade of the new icon; it is started from onSet's end listener.
                final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(100);
                fadeOut.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Restores the starting icon state (Next shown, Pre hidden) so the button
                        // looks right if it is shown again for another post.
                        followView.setVisibility(GONE);
                        findViewById(R.id.imageViewNext).setAlpha(1);
                        findViewById(R.id.imageViewPre).setAlpha(0);
                        // Released only here, after the last step of the animation.
                        requesting = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
                onSet.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        findViewById(R.id.imageViewPre).setAlpha(1);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Chains the last fade so it starts only after the rotate-in has finished.
                        findViewById(R.id.imageViewPre).startAnimation(fadeOut);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

                // Both sets start together; onSet's 100 ms start offset makes the incoming icon
                // trail the outgoing one.
                findViewById(R.id.imageViewNext).startAnimation(offSet);
                findViewById(R.id.imageViewPre).startAnimation(onSet);
            }
        });
    }

    /**
     * Null before the adapter exists; otherwise whatever the adapter returns for currentPosition.
     */
    private PostData getCurrentData()
    {
        return postAdapter == null ? null : postAdapter.getItem(currentPosition);
    }

    /**
     * Statistics request with no callback. tagId goes out as the "page" parameter; reportPage
     * passes "slidepanel" or "followpanel" here.
     */
    private void reportFlowItemView(String postId, String tagId)
    {
        ApiRequest apiRequest = new ApiRequest("https://ping.service.example/viewflowitempage.gif").addParam("refer", "app")
                .addParam("flowitemid", postId)
                .addParam("page", tagId)
                .addParam("type", "imitation");
        new RequestBuilder<>().url(apiRequest.build()).execute();
    }

    // Media and headset keys are consumed here
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true keeps these keys from reaching default handling while this view has
        // focus; other keys go to RelativeLayout.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clearing visible stops reportPage from starting playback during scrolls while paused. The
     * snapped page's video is paused and its cover shown over it.
     */
    public void onPause()
    {
        visible = false;

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        if (snapHelper != null && videoLayoutManager != null)
        {
            View view = snapHelper.findSnapView(videoLayoutManager);

            if (view != null)
            {
                MVideoView videoView = view.findViewById(R.id.video_view);
                View coverView = view.findViewById(R.id.image_cover);

                if (videoView != null)
                {
                    videoView.pause();
                    // The cover is taken to exist whenever the video view does.
                    coverView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Sets visible, then restarts the snapped video. If it reports playing at once the cover is
     * hidden; otherwise the cover stays and the progress bar is shown.
     */
    public void onResume()
    {
        visible = true;

        if (snapHelper != null && videoLayoutManager != null)
        {
            View view = snapHelper.findSnapView(videoLayoutManager);

            if (view != null)
            {
                MVideoView videoView = view.findViewById(R.id.video_view);
                View coverView = view.findViewById(R.id.image_cover);
                View progressView = view.findViewById(R.id.progress_bar);

                if (videoView != null)
                {
                    videoView.start();

                    if (videoView.isPlaying())
                    {
                        coverView.setVisibility(GONE);
                    }
                    else
                    {
                        if (progressView != null)
                        {
                            progressView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }

        // The share count is read again from the current post, so a count_share changed while
        // paused shows up.
        if (getCurrentData() != null)
        {
            shareCountText.setText(String.valueOf(getCurrentData().count_share));
        }
    }

    /**
     * Stops the snapped video, takes off the list listeners and drops handler messages before the
     * view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if (snapHelper != null && videoLayoutManager != null)
        {
            View view = snapHelper.findSnapView(videoLayoutManager);

            if (view != null)
            {
                MVideoView videoView = view.findViewById(R.id.video_view);

                if (videoView != null)
                {
                    videoView.stopPlayback();
                }
            }
        }

        if (videoList != null)
        {
            videoList.removeOnScrollListener(videoScrollListener);
            videoList.removeOnChildAttachStateChangeListener(videoRecycledListener);
            // The clear calls take off every listener on the video list, including any that other
            // code added.
            videoList.clearOnScrollListeners();
            videoList.clearOnChildAttachStateChangeListeners();
        }

        if (tabList != null)
        {
            tabList.removeOnScrollListener(tabScrollListener);
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDetachedFromWindow();
    }

    /**
     * When the detector reports a vertical scroll or fling, this returns true and takes the rest
     * of the gesture from the horizontal lists; other moves stay with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that reach this view also go through the detector, so a vertical fling that
        // started here slides the panel too.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Every constructor ends in init, so inflation and wiring are the same however the view is
     * created.
     */
    public FollowPlayerView(Context context)
    {
        super(context);
        init(context);
    }

    public FollowPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FollowPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The order matters: views must be inflated before bindViews looks them up; setupAdapters uses
     * the bound views; setupListeners needs the adapters and listeners that setupAdapters created.
     */
    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_player_follow, this);
        bindViews();
        setupAdapters();
        setupListeners();
    }

    private void bindViews()
    {
        videoList = findViewById(R.id.video_list);
        gifImage = findViewById(R.id.image_gif);
        // The software layer goes on the GIF's parent and is applied only when it has one.
        if (gifImage.getParent() != null)
        {
            ((View) gifImage.getParent()).setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        panel = findViewById(R.id.panel);
        tabList = findViewById(R.id.image_tab);
        createButton = findViewById(R.id.btn_create);
        avatarView = findViewById(R.id.btn_avatar);
        shareCountText = findViewById(R.id.text_share);
        likeCountText = findViewById(R.id.text_like);
        commentCountText = findViewById(R.id.text_comment);
        topicText = findViewById(R.id.text_topic);
        contentText = findViewById(R.id.text_content);
        followView = findViewById(R.id.btn_follow);
        videoNumText = findViewById(R.id.text_video_num);
        authorText = findViewById(R.id.text_author);
    }

    /**
     * Starts the snapped video and stops the cover's animation.
     */
    public void playCurrentVideo()
    {
        // Does nothing before setupAdapters has created the snap helper and layout manager.
        if (snapHelper == null || videoLayoutManager == null)
        {
            return;
        }
        View view = snapHelper.findSnapView(videoLayoutManager);
        if (view != null)
        {
            MVideoView videoView = view.findViewById(R.id.video_view);
            // The cover is taken to exist whenever the video view does; stopping its animatable
            // freezes any animated cover while the video runs.
            SimpleDraweeView coverView = view.findViewById(R.id.image_cover);

            if (videoView != null)
            {
                videoView.start();
                DraweeController aController = coverView.getController();

                if (aController != null)
                {
                    Animatable animatable = aController.getAnimatable();

                    if (animatable != null)
                    {
                        animatable.stop();
                    }
                }
            }
        }
    }

    /**
     * Returns false when nothing is snapped or the snapped page has no video view.
     */
    public boolean isCurrentVideoPlaying()
    {
        if (snapHelper == null || videoLayoutManager == null)
        {
            return false;
        }
        View view = snapHelper.findSnapView(videoLayoutManager);
        if (view != null)
        {
            MVideoView videoView = view.findViewById(R.id.video_view);
            if (videoView != null)
            {
                return videoView.isPlaying();
            }
        }
        return false;
    }

    /**
     * Pauses the snapped video and freezes its cover animation. Unlike onPause it leaves the
     * cover's visibility and the visible flag alone.
     */
    public void pauseCurrentVideo()
    {
        if (snapHelper == null || videoLayoutManager == null)
        {
            return;
        }
        View view = snapHelper.findSnapView(videoLayoutManager);
        if (view != null)
        {
            MVideoView videoView = view.findViewById(R.id.video_view);
            SimpleDraweeView coverView = view.findViewById(R.id.image_cover);

            if (videoView != null)
            {
                videoView.pause();
                DraweeController aController = coverView.getController();

                if (aController != null)
                {
                    Animatable animatable = aController.getAnimatable();

                    if (animatable != null)
                    {
                        animatable.stop();
                    }
                }
            }
        }
    }

    /**
     * Resets paging to the first page and fetches it. initialPosition is applied only when that
     * first page arrives, and only if it falls inside it.
     */
    public void setTopic(String topicId, int initialPosition)
    {
        this.topicId = topicId;
        page = 0;
        this.initialPosition = initialPosition;
        loadPage(page);
    }

    /**
     * Does nothing before the adapter exists.
     */
    public void appendPosts(List<PostData> posts)
    {
        if (postAdapter != null)
        {
            postAdapter.addData(posts);
        }
    }

    /**
     * Sets the unliked icon as the start state, builds the video adapter and a horizontal list.
     * The PagerSnapHelper settles on one page per swipe, which the findSnapView calls rely on. It
     * then builds the tab strip on the same adapter and the vertical-gesture detector.
     */
    private void setupAdapters()
    {
        Drawable drawable = getResources().getDrawable(R.drawable.follow_up);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        likeCountText.setCompoundDrawables(null, drawable, null, null);
        postAdapter = new PostAdapter(getContext());
        postAdapter.setPageListener(new PostAdapter.PageListener()
        {
            // If the template GIF has loaded (gifReady), it restarts from the start; stop first,
            // because start on a running animatable would not rewind it. Otherwise the video is
            // paused and pendingPlay is set, so onFinalImageSet starts both once the image
            // arrives. With no controller yet, nothing happens.
            @Override
            public void onPlayGif()
            {
                if (gifImage != null)
                {
                    DraweeController aController = gifImage.getController();

                    if (aController != null)
                    {
                        Animatable animatable = aController.getAnimatable();

                        if (animatable != null && gifReady)
                        {
                            if (animatable.isRunning())
                            {
                                animatable.stop();
                            }
                            animatable.start();
                        }
                        else
                        {
                            pauseCurrentVideo();
                            pendingPlay = true;
                        }
                    }
                }
            }
        });
        videoLayoutManager = new LinearLayoutManager(getContext());
        videoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoList.setLayoutManager(videoLayoutManager);
        videoList.setAdapter(postAdapter);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(videoList);

        tabAdapter = new TabAdapter(getContext());
        tabLayoutManager = new LinearLayoutManager(getContext());
        tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabList.setLayoutManager(tabLayoutManager);
        tabList.setAdapter(tabAdapter);
        // The tab strip reads its items from the same PostAdapter, so tab positions match video
        // positions.
        tabAdapter.setPostAdapter(postAdapter);

        // Being clickable makes super.onTouchEvent return true, so this view keeps getting the
        // rest of a gesture it starts.
        setClickable(true);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Returning false on down means interception never starts at the first touch;
                // children get ACTION_DOWN as usual.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Claims the gesture when the vertical step is larger, e.g. dy 12 and dx 5 gives
                // true; dy 4 and dx 9 leaves it to the list.
                return Math.abs(distanceY) > Math.abs(distanceX);
            }

            @Override
            public void onLongPress(MotionEvent e)
            {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // A fling counts as vertical when |vy|×3 > |vx|, e.g. vy -1000 and vx 2500 gives
                // 3000 > 2500. An upward fling with the panel pushed down past 30dp slides it
                // 80→3dp; a downward fling with the panel above 30dp slides it 3→80dp. Any
                // vertical fling is consumed, even when no slide starts.
                if (e1 != null && e2 != null && Math.abs(velocityY) * 3 > Math.abs(velocityX))
                {
                    if (velocityY < 0 && panelOffset > DensityUtils.dp(30))
                    {
                        startSlideAnimation(DensityUtils.dp(80), DensityUtils.dp(3));
                    }
                    else if (velocityY > 0 && panelOffset < DensityUtils.dp(30))
                    {
                        startSlideAnimation(DensityUtils.dp(3), DensityUtils.dp(80));
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }

    /**
     * Created in setupAdapters; both touch overrides assume it exists.
     */
    private GestureDetector gestureDetector;

    /**
     * Blocks a new slide while one runs; cleared on end and on cancel.
     */
    private boolean animating = false;

    /**
     * Each frame writes the animated value into panelOffset and applies it as a negative bottom
     * margin. A larger offset pushes the panel further past the bottom edge: 80dp pushes it
     * furthest, 3dp leaves it almost fully shown.
     */
    private void startSlideAnimation(int from, int to)
    {
        if (animating)
        {
            return;
        }

        animating = true;

        int[] values = new int[]{from, to};

        if (slideAnimator == null)
        {
            slideAnimator = new ValueAnimator();
            slideAnimator.setIntValues(values);
            slideAnimator.setTarget(panel);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // Kept up to date on every frame, so onFling's 30dp test reads the panel's
                    // live position.
                    panelOffset = (int) animation.getAnimatedValue();
                    // The cast assumes the panel's params are RelativeLayout.LayoutParams.
                    LayoutParams params = (LayoutParams) panel.getLayoutParams();
                    params.setMargins(0, 0, 0, -panelOffset);
                    panel.setLayoutParams(params);
                }
            });

            slideAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

            slideAnimator.setDuration(200);
        }

        // Set on every call, so the reused animator runs the range asked for this time.
        slideAnimator.setIntValues(values);
        slideAnimator.start();
    }

    /**
     * One click listener serves every panel control. The video scroll listener and child-detach
     * listener are added here and taken off in onDetachedFromWindow.
     */
    private void setupListeners()
    {
        avatarView.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        shareCountText.setOnClickListener(clickListener);
        commentCountText.setOnClickListener(clickListener);
        likeCountText.setOnClickListener(clickListener);
        gifImage.setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
        topicText.setOnClickListener(clickListener);
        authorText.setOnClickListener(clickListener);
        videoList.addOnScrollListener(videoScrollListener);
        videoList.addOnChildAttachStateChangeListener(videoRecycledListener);
        tabList.addOnScrollListener(tabScrollListener);

        tabAdapter.setTabListener(new TabAdapter.TabListener()
        {
            @Override
            public void onTabSelected(int position)
            {
                // Jumps the video list to the chosen tab only when it is not already the first
                // visible item.
                if (videoLayoutManager.findFirstVisibleItemPosition() != position)
                {
                    videoList.scrollToPosition(position);
                }
            }
        });

        // A second tap within 300 ms counts as a double tap and likes the post
        postAdapter.setItemListener(new PostAdapter.ItemListener()
        {
            @Override
            public void onItemClick(View target)
            {
                long now = System.currentTimeMillis();

                // Taps at 1000 and 1250 ms are 250 ms apart, so the second one likes. lastTapTime
                // moves on every tap, so a third tap at 1400 ms runs the like flow again; the
                // requesting guard drops it while the first call is outstanding.
                if (now - lastTapTime < 300)
                {
                    ensureLoginThenLike();
                }

                lastTapTime = now;
            }
        });
    }

    /**
     * Ignores every click until a topic is set. One throttle covers all controls: after a tap at 0
     * ms, any control tapped before 800 ms is ignored. Each case hands the current post to the
     * host listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        // Shared by all buttons, so the 800 ms throttle is across controls, not per control.
        private long lastActionTime;

        @Override
        public void onClick(View view)
        {
            if (topicId == null || StringUtils.isEmpty(topicId.trim()))
            {
                return;
            }

            long now = System.currentTimeMillis();
            if (now - lastActionTime < 800)
            {
                return;
            }
            lastActionTime = now;

            PostData post = getCurrentData();

            switch (view.getId())
            {
                case R.id.btn_avatar:
                case R.id.text_author:
                    if (post != null && listener != null)
                    {
                        listener.onAvatarClick(post);
                    }
                    break;

                case R.id.btn_create:
                    if (post != null && listener != null)
                    {
                        listener.onCreateClick(post);
                    }
                    break;

                case R.id.text_share:
                    if (post != null && listener != null)
                    {
                        listener.onShareClick(post);
                    }
                    break;
                case R.id.image_gif:
                case R.id.text_topic:
                    if (post != null && listener != null)
                    {
                        listener.onGifClick(post);
                    }
                    break;
                case R.id.text_comment:
                    if (post != null && listener != null)
                    {
                        listener.onCommentClick(post);
                    }
                    break;
                // The host is told about the like click first, then the view runs its own
                // login-and-like flow. The follow button does not tell the host.
                case R.id.text_like:
                    if (post != null && listener != null)
                    {
                        listener.onLikeClick(post);
                    }
                    ensureLoginThenLike();
                    break;
                case R.id.btn_follow:
                    ensureLoginThenFollow();
                    break;
            }
        }
    };

    /**
     * Checks run in order: a missing topic shows a toast; a page index past the server's last page
     * marks the adapter as done; a load already in flight wins. A page holds 10 posts, so page 2
     * asks for offset 20 and limit 10.
     */
    private void loadPage(final int index)
    {
        if (topicId == null || StringUtils.isEmpty(topicId.trim()))
        {
            ToastUtils.show("跟拍不存在");
            return;
        }

        // pagination comes from the last response that had one. With totalPage 3, index 3 stops
        // here.
        if (pagination != null && index >= pagination.totalPage)
        {
            postAdapter.setNoMoreData();
            return;
        }

        if (loading)
        {
            return;
        }

        loading = true;
        ApiRequest apiRequest = new ApiRequest(ApiUrls.TOPIC_POSTS)
                .addParam("id", topicId)
                .addCommonParams()
                .addParam("offset", String.valueOf(index * 10))
                .addParam("limit", String.valueOf(10));

        new RequestBuilder<List<PostData>>().url(apiRequest.build())
                .type(new TypeToken<BaseBean<List<PostData>>>()
                {
                }.getType())
                .callback(new RequestBuilder.RequestCallback<List<PostData>>()
                {
                    @Override
                    public void onSuccess(List<PostData> backup, BaseBean.Pagination pagination)
                    {
                        // A response without pagination keeps the earlier one.
                        if (pagination != null)
                        {
                            FollowPlayerView.this.pagination = pagination;
                        }

                        if (backup != null && !backup.isEmpty())
                        {
                            ThreadUtils.runOnUiThread(new UiTask()
                            {
                                @Override
                                protected void run()
                                {
                                    // Uses the stored pagination; the tip and the count label both
                                    // show the topic's total post count.
                                    showFollowTips(FollowPlayerView.this.pagination.totalCount);

                                    videoNumText.setText(String.format(getContext().getResources().getString(R.string.video_num),
                                            FollowPlayerView.this.pagination.totalCount));
                                    appendPosts(backup);
                                    // page is still 0 only for a topic's first successful load, so
                                    // the template GIF and the starting position are set once per
                                    // topic.
                                    if (page == 0)
                                    {
                                        if (backup.get(0).tpl != null && backup.get(0).tpl.url != null)
                                        {
                                            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>()
                                            {
                                                @Override
                                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
                                                {
                                                    // onPlayGif reads this flag to choose between
                                                    // restarting the GIF now and waiting for it.
                                                    gifReady = true;

                                                    // Carries out a play request that came in before the
                                                    // image had loaded: starts the GIF and the snapped
                                                    // video together.
                                                    if (animatable != null && pendingPlay)
                                                    {
                                                        animatable.start();
                                                        playCurrentVideo();
                                                    }

                                                }
                                            };
                                            Uri uri = Uri.parse(backup.get(0).tpl.url);

                                            AbstractDraweeController controller = Fresco.
                                                    newDraweeControllerBuilder()
                                                    .setUri(uri).setControllerListener(controllerListener)
                                                    .build();
                                            gifImage.setController(controller);
                                        }

                                        // Honoured only inside the first page, e.g. 4 with 10
                                        // posts scrolls there, while 12 or 0 leaves the list at
                                        // the start.
                                        if (initialPosition > 0 && initialPosition < backup.size())
                                        {
                                            videoList.scrollToPosition(initialPosition);
                                        }
                                    }

                                    loading = false;
                                    // page moves on only after a non-empty page has been shown, so
                                    // the next loadPage asks for the following offset.
                                    page = index + 1;
                                }
                            });
                        }
                        else
                        {
                            ToastUtils.show(GifApplication.getInstance().getString(R.string.post_deleted));
                        }
                    }

                    @Override
                    public void onFailure(Exception e)
                    {
                        loading = false;
                        ToastUtils.show(e.getMessage());
                    }
                })
                .execute();
    }

    /**
     * Shown only when the topic has more than one post and the preference still allows it. The
     * preference is turned off right after the stub inflates, so the tip appears once.
     */
    private void showFollowTips(int count)
    {
        if (count > 1 && UserPreference.isShowFollowTips())
        {
            ViewStub viewStub = findViewById(R.id.flow_tips);
            viewStub.setLayoutResource(R.layout.follow_tips);
            tipsView = (ImageView) viewStub.inflate();
            tipsView.setImageResource(R.drawable.move);
            UserPreference.setShowFollowTips(false);
        }
    }

    /**
     * page is the next page index to fetch; currentPosition is the adapter index of the post the
     * panel shows.
     */
    private int page = 0;
    private String topicId;
    private boolean loading = false;
    private int currentPosition = 0;
    /**
     * Mirrors the current post's like state; reportPage sets it, and toggleLike uses it to choose
     * "like" or "cancel".
     */
    private boolean liked;

    /**
     * Target adapter index for the first page; see loadPage.
     */
    private int initialPosition;

    /**
     * gifReady is set once the template GIF's final image arrives; pendingPlay records a play
     * request made before that.
     */
    private boolean gifReady = false;
    private boolean pendingPlay = false;

    /**
     * Reporting is off while the list is dragged or settling, so partial moves don't refresh the
     * panel. Going idle turns it back on and reports with "slidepanel". An onScrolled while no
     * drag or settle is under way reports with "followpanel".
     */
    private RecyclerView.OnScrollListener videoScrollListener = new RecyclerView.OnScrollListener()
    {
        boolean reportEnabled = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            reportEnabled = false;

            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                reportEnabled = true;
                reportPage("slidepanel");
            }
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            {
                // The first drag takes the swipe tip out of its parent and drops the reference, so
                // later drags skip this.
                if (tipsView != null)
                {
                    ViewParent parent = tipsView.getParent();

                    if (parent instanceof ViewGroup)
                    {
                        ((ViewGroup) parent).removeView(tipsView);
                        tipsView = null;
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            if (reportEnabled)
            {
                reportPage("followpanel");
            }
        }

        // Sets currentPosition to the first visible item and plays it only while visible. It moves
        // the tab selection, refills the panel from the post and sends a view report. When the
        // post is within 3 of the loaded end it asks for the next page, e.g. with 10 items loaded,
        // position 7 gives 7+3 ≥ 10.
        private void reportPage(String tag)
        {
            currentPosition = videoLayoutManager.findFirstVisibleItemPosition();
            if (visible)
            {
                playCurrentVideo();
            }

            int position = tabAdapter.getSelectedPosition();
            if (position != currentPosition)
            {
                tabAdapter.setSelectedPosition(currentPosition);

                // The visible-range test uses the previously selected tab, so the strip follows
                // only when the old selection was on screen.
                if (position >= tabLayoutManager.findFirstVisibleItemPosition() && position <= tabLayoutManager.findLastVisibleItemPosition())
                {
                    tabList.scrollToPosition(currentPosition);
                }
            }

            PostData currentPost = getCurrentData();

            if (currentPost != null)
            {
                if (currentPost.content != null && !StringUtils.isEmpty(currentPost.content.trim()))
                {
                    FollowPlayerView.this.contentText.setText(currentPost.content);
                }
                else
                {
                    FollowPlayerView.this.contentText.setText(null);
                }

                // Same follow-button rule as after a like: hidden when already followed or when
                // the author is the stored user.
                if (currentPost.relation == 1 || currentPost.author_id != null && currentPost.author_id.equals(UserPreference.getUid()))
                {
                    followView.setVisibility(GONE);
                }
                else
                {
                    followView.setVisibility(VISIBLE);
                }

                authorText.setText("@" + currentPost.author.name);
                if (currentPost.tpl != null && currentPost.tpl.topic != null && !StringUtils.isEmpty(currentPost.tpl.topic.trim()))
                {
                    topicText.setVisibility(VISIBLE);
                    topicText.setText(currentPost.tpl.topic);
                }
                else
                {
                    topicText.setVisibility(GONE);
                }

                if (currentPost.author != null && currentPost.author.avatar != null)
                {
                    ImageLoader.load(avatarView, Uri.parse(currentPost.author.avatar), 100, 100);
                }

                commentCountText.setText(String.valueOf(currentPost.count_comment));
                shareCountText.setText(String.valueOf(currentPost.count_share));
                likeCountText.setText(String.valueOf(currentPost.count_like));

                // Reset from the post every time the page changes, so a like on the new post
                // starts from its own state.
                liked = currentPost.like != 0;
                int id = liked ? R.drawable.followed_up : R.drawable.follow_up;
                Drawable drawable = getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                likeCountText.setCompoundDrawables(null, drawable, null, null);

                // The private sign is shown only when privateItem equals PostData.PRIVATE; for any
                // other value it is hidden.
                showPrivateSign(currentPost.privateItem == PostData.PRIVATE);
                reportFlowItemView(currentPost.id, tag);
            }

            if (currentPosition + 3 >= postAdapter.getItemCount())
            {
                loadPage(page);
            }
        }
    };

    /**
     * The stub inflates on the first private post only; after that the inflated view is only shown
     * or hidden.
     */
    private void showPrivateSign(boolean show)
    {
        if (show)
        {
            if (privateSignView == null)
            {
                ViewStub viewStub = findViewById(R.id.view_stub_private);
                viewStub.setLayoutResource(R.layout.private_sign);
                privateSignView = viewStub.inflate();
            }

            privateSignView.setVisibility(VISIBLE);
        }
        else
        {
            if (privateSignView != null)
            {
                privateSignView.setVisibility(GONE);
            }
        }
    }

    /**
     * When a page leaves the window, pending handler messages are dropped, its cover and progress
     * bar are shown again and its playback is stopped, so a page scrolled back in starts from the
     * cover. The template GIF is stopped as well.
     */
    private RecyclerView.OnChildAttachStateChangeListener videoRecycledListener = new RecyclerView.OnChildAttachStateChangeListener()
    {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {
            if (handler != null)
            {
                handler.removeCallbacksAndMessages(null);
            }
            MVideoView videoView = view.findViewById(R.id.video_view);
            SimpleDraweeView coverView = view.findViewById(R.id.image_cover);
            View progressView = view.findViewById(R.id.progress_bar);

            // Views without both a cover and a video view are skipped.
            if (coverView != null && videoView != null)
            {
                coverView.setVisibility(VISIBLE);
                if (progressView != null)
                {
                    progressView.setVisibility(VISIBLE);
                }
                videoView.stopPlayback();
                if (gifImage != null)
                {
                    DraweeController controller = gifImage.getController();
                    if (controller != null)
                    {
                        Animatable animatable = controller.getAnimatable();
                        if (animatable != null)
                        {
                            animatable.stop();
                        }

                    }
                }
            }
        }
    };

    private RecyclerView.OnScrollListener tabScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Asks for more posts when the last visible tab is within 3 of the end. With 20 tabs,
            // last visible 17 gives 20 > 20, false; 18 gives 21 > 20, so it loads.
            if (tabLayoutManager.findLastVisibleItemPosition() + 3 > tabAdapter.getItemCount())
            {
                loadPage(page);
            }

            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Starts true so playback can begin before any onResume; onPause and onResume switch it.
     */
    private boolean visible = true;
    private SimpleDraweeView gifImage;
    private RecyclerView videoList;
    private RecyclerView tabList;
    private ImageView createButton;
    private SimpleDraweeView avatarView;
    private TextView shareCountText;

    private PostAdapter postAdapter;
    private LinearLayoutManager videoLayoutManager;
    private PagerSnapHelper snapHelper;
    private TabAdapter tabAdapter;
    private LinearLayoutManager tabLayoutManager;
    private TextView likeCountText;

    private BaseBean.Pagination pagination;
    private TextView topicText;
    private TextView commentCountText;
    private TextView contentText;
    private View followView;
    private TextView videoNumText;
    private TextView authorText;
    private ImageView tipsView;

    private View privateSignView;

    private int scrollOffset = 0;
    /**
     * The panel's bottom push in px. It starts at the 80dp end of the slide range, so the first
     * fling that moves the panel is an upward one.
     */
    private int panelOffset = DensityUtils.dp(80);

    /**
     * Read once when the view is built; every use checks it for null first.
     */
    private Handler handler = getHandler();
    private LinearLayout panel;

    /**
     * Shared by like and follow. It is set when a call starts and cleared on failure, in the like
     * UI task, or at the end of the follow animation.
     */
    private boolean requesting;

    public void release()
    {

    }

    /**
     * Host callbacks from the click listener. Each gets the post shown at tap time and fires only
     * when such a post exists and the click passed the topic and 800 ms checks.
     */
    public interface PostActionListener
    {
        void onCreateClick(PostData post);

        void onShareClick(PostData post);

        void onAvatarClick(PostData post);

        void onGifClick(PostData post);

        void onLikeClick(PostData post);

        void onCommentClick(PostData post);
    }
}
