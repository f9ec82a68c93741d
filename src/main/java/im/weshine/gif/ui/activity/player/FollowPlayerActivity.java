/*
 * Full-screen player for a list of followed posts, opened for one post id. start() launches it,
 * and onCreate reads the "postId" and "start" extras and passes them to FollowPlayerView.setTopic.
 * It then wires the view's per-post action callbacks to web pages, the share dialog or the video
 * recorder, asking for login first where needed. A RESULT_OK from the recorder or the template
 * page is passed back to the caller and closes this screen. Lifecycle and network callbacks
 * forward resume, pause, release and replay to the player view.
 */
package im.weshine.gif.ui.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import im.weshine.gif.GifApplication;
import im.weshine.gif.R;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.bean.PostData;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.activity.BaseActivity;
import im.weshine.gif.ui.activity.PageBridge;
import im.weshine.gif.ui.activity.WebViewActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;
import im.weshine.gif.ui.custom.FollowPlayerView;
import im.weshine.gif.ui.dialog.LoginDialog;
import im.weshine.gif.ui.dialog.ShareDialog;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.StringUtils;
import im.weshine.gif.utils.ToastUtils;

/**
 * 关注播放视频列表页
 */
public class FollowPlayerActivity extends BaseActivity {
    private FollowPlayerView playerView;
    private ImageView backButton;
    private String postId;
    private int startPosition;

    /**
     * From an Activity the screen opens for a result, so the caller can receive the recorder's
     * RESULT_OK; from any other context requestCode is ignored and no result comes back.
     */
    public static void start(Context context, String id, int requestCode){
        Intent intent = new Intent(context, FollowPlayerActivity.class);
        intent.putExtra("postId",id);
        if(context instanceof Activity){
            ((Activity)context).startActivityForResult(intent,requestCode);
        }else{
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player view gets the key first; the default handling, such as back closing the
        // screen, runs only when the view is missing or returns false.
        return (playerView != null && playerView.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor(android.R.color.black);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player_follow);
        Intent intent = getIntent();
        if(intent!=null){
            postId = intent.getStringExtra("postId");
            // The "start" extra defaults to 0 when absent, and start() never puts it, so screens
            // opened through start() begin at position 0.
            startPosition = intent.getIntExtra("start",0);
        }
        // Both views must be found before initData and initPlayerListener, because both methods
        // dereference them without a null check.
        playerView = findViewById(R.id.follow_player_view);
        backButton = findViewById(R.id.back_tv);
        initData();
        initPlayerListener();
    }

    private void initPlayerListener() {
        playerView.setOnViewClickListener(new FollowPlayerView.PostActionListener() {

            @Override
            public void onLikeClick(PostData data) {

            }

            @Override
            public void onCommentClick(PostData data) {
                if(data!=null){
                    // The comment page is POST_DETAIL with the post id and a comment query
                    // appended; for id "42" the suffix is "42?type=comment".
                    WebViewActivity.start(FollowPlayerActivity.this,ApiUrls.POST_DETAIL+data.id+"?type=comment");
                }
            }

            @Override
            public void onShareClick(PostData data) {
                share(data);
            }

            @Override
            public void onCreateClick(PostData data) {
                // tplId is null when the post or its template is missing, and a blank id after
                // trim is ignored too, so the click then does nothing.
                final String tplId = data!=null && data.tpl!=null?data.tpl.id:null;
                if(tplId!=null && !StringUtils.isEmpty(tplId.trim())){
                    // Only an online template lets the recorder open; any other status shows the
                    // offline toast.
                    if(data.tpl.status == AppConstants.TPL_STATUS_ONLINE) {
                        // With no stored user, the recorder opens only from onLoginSuccess;
                        // cancelling the login leaves the screen as it is.
                        if (UserPreference.getUser() == null) {
                            LoginDialog dialog = new LoginDialog();
                            dialog.setListener(new LoginDialog.LoginDialogListener() {
                                @Override
                                public void onLoginSuccess() {
                                    openRecorder(tplId);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show(getSupportFragmentManager(),"login");
                        } else {
                            openRecorder(tplId);
                        }
                    }else{
                        ToastUtils.show(getString(R.string.gif_is_offline));
                    }
                }
            }

            @Override
            public void onGifClick(PostData data) {
                if(data!=null && data.tpl!=null){
                    // REQUEST_RECORDER is the same request code the recorder uses, so
                    // onActivityResult handles a result from either screen the same way.
                    WebViewActivity.startForResult(FollowPlayerActivity.this,String.format(ApiUrls.TEMPLATE_DETAIL,data.tpl.id),null,PageBridge.REQUEST_RECORDER);
                }
            }

            @Override
            public void onAvatarClick(PostData data) {
                if(data!=null){
                    String uid = data.author_id;
                    // The stats request sends the author id as imitationid and the post id as
                    // materialid; its response is not read, and the author page opens straight
                    // after.
                    new RequestBuilder<>().url(new ApiRequest("https://ping.example/viewshootmaterial.gif")
                            .addParam("imitationid",uid).addParam("materialid",data.id).build()).execute();
                    WebViewActivity.start(FollowPlayerActivity.this, ApiUrls.AUTHOR_PAGE+uid);
                }
            }
        });
    }

    @Override
    protected void onNetworkStatusChanged(int state) {
        // Any network starts the current video again, but only when it is not already playing.
        if(state != NetworkUtils.NETWORK_NONE &&
                playerView != null && !playerView.isCurrentVideoPlaying()){
            playerView.playCurrentVideo();
        }
    }

    private void initData() {
        // CANCELED is the default result, so backing out returns nothing to the caller until a
        // REQUEST_RECORDER result replaces it.
        setResult(RESULT_CANCELED);
        // The player view receives the post id and start index read in onCreate.
        playerView.setTopic(postId,startPosition);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here returns the current result, which is RESULT_CANCELED unless a
                // recorder result has already replaced it.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PageBridge.REQUEST_RECORDER:
                // Any other result code, or a null intent, leaves this screen open with its result
                // unchanged.
                if(resultCode == RESULT_OK && data!=null){
                    setResult(RESULT_OK,data);
                    finish();
                }
                break;
        }
        // super runs for every request code, including after finish() has been called above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("follow_video_detail");
        if(playerView!=null){
            // playerView is null only before onCreate has found it.
            playerView.onResume();
        }
    }

    /**
     * 分享
     * @param post 视频对象
     */
    private void share(final PostData post) {
        // At least one image is needed because the share icon is the first image's thumb; without
        // one no dialog is shown.
        if(post == null || post.imgs == null || post.imgs.isEmpty()){
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        JSShare share = new JSShare(true);
        share.type = "web";
        share.platform = new ArrayList<>();
        share.platform.add("QQ");
        share.platform.add("WeChatSession");
        share.platform.add("WeChatTimeline");
        share.platform.add("QZone");
        share.platform.add("WeiBo");
        share.platform.add("DingTalk");
        share.platform.add("StoreVideo");
        // After the seven fixed platforms, exactly one more entry is added: "delete" when the
        // post's author uid matches the stored uid, otherwise "report".
        if(post.author != null && post.author.uid != null && post.author.uid.equals(UserPreference.getUid())){
            share.platform.add("delete");
        }else{
            share.platform.add("report");
        }
        // Without a share title the author's name leads the title, when there is an author.
        share.data.title = post.share!=null && post.share.title!=null?post.share.title:(post.author!=null?post.author.name+":":"")+ GifApplication.getInstance().getResources().getString(R.string.follow_share_title);
        // Without a share url, the link falls back to POST_DETAIL plus the post id.
        share.data.url = post.share!=null && post.share.url!=null?post.share.url:ApiUrls.POST_DETAIL + post.id;
        share.data.content = post.share!=null && post.share.summary!=null?post.share.summary:GifApplication.getInstance().getResources().getString(R.string.share_descrption);
        share.data.icon = post.imgs.get(0).thumb;
        share.data.reportId = post.id;
        share.data.tplId = post.tpl!=null?post.tpl.id:null;
        share.data.videoUrl = post.video_dl_url;
        share.data.type = "video";
        dialog.setShareData(share,null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog in any way resumes the video that was paused just before
                // the dialog was shown.
                playerView.playCurrentVideo();
            }
        });
        dialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onShared(String id) {
                // 分享完成之后，数量增加
                new RequestBuilder<>().url(new ApiRequest(ApiUrls.SHARE_POST)
                        .addParam("post_id",id).build()).execute();
                if(post!=null){
                    // Only the in-memory count changes here; the server count is raised by the
                    // request above.
                    post.count_share++;
                }
            }
        });
        // The video is paused before the dialog appears, and the dismiss listener above starts it
        // again.
        playerView.pauseCurrentVideo();
        dialog.show();
        /* 分享数据统计 */
        ApiRequest statisticsRequest = new ApiRequest("https://ping.example/shareflowitem.gif")
                .addParam("imitationid",share.data.tplId)
                .addParam("page","imitation").addParam("refer","app").addParam("type","video");
        // tplId may be null here when the post has no template.
        new RequestBuilder<>().url(statisticsRequest.build()).execute();
    }


    /**
     * 打开视频录制页面
     * @param tplId 模板ID
     */
    private void openRecorder(String tplId) {
        // Blank post or template ids are passed as null, and the recorder is opened with
        // REQUEST_RECORDER so its result reaches onActivityResult.
        VideoRecorderActivity.launchRecorder(this,(postId==null || TextUtils.isEmpty(postId.trim()))?null:postId,
                (tplId==null || TextUtils.isEmpty(tplId.trim()))?null:tplId,
                PageBridge.REQUEST_RECORDER,"detailshootitem");
    }

    @Override
    public void onPause() {
        if(playerView!=null){
            // The player view is paused before the analytics page ends and before super.onPause.
            playerView.onPause();
        }
        MobclickAgent.onPageEnd("follow_video_detail");
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(playerView!=null){
            // The player is released each time the screen stops being visible; coming back runs
            // onResume again, which calls playerView.onResume.
            playerView.release();
        }
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The audio service is fetched through the application context, so the AudioManager this
        // activity gets does not hold the activity itself; every other service comes from the
        // normal base context.
        super.attachBaseContext(new ContextWrapper(newBase){
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }
}
