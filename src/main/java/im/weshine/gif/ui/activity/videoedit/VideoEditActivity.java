package im.weshine.gif.ui.activity.videoedit;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import im.weshine.gif.R;
import im.weshine.gif.bean.JSShare;
import im.weshine.gif.bean.Post;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.dialog.ShareDialog;

/**
 * The dialog shown over the rank screen when a new video post was published: it offers sharing
 * the post.
 */
public class VideoEditActivity extends DialogFragment {
    private static final String KEY_POST = "post";

    public static VideoEditActivity newInstance(Post post) {
        VideoEditActivity dialog = new VideoEditActivity();
        Bundle args = new Bundle();
        args.putParcelable(KEY_POST, post);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Post post = getArguments().getParcelable(KEY_POST);
        return new AlertDialog.Builder(requireContext())
                .setTitle("发布成功")
                .setMessage(post == null ? "" : post.getContent())
                .setPositiveButton("分享", (dialog, which) -> share(post))
                .setNegativeButton("确定", null)
                .create();
    }

    /** The post's share, built as the players build one. */
    private void share(Post post) {
        if (post == null || post.getImgs() == null || post.getImgs().isEmpty()) {
            return;
        }
        JSShare share = new JSShare(true);
        share.type = "web";
        share.platform = new ArrayList<>(Arrays.asList("QQ", "WeChatSession", "WeChatTimeline", "QZone", "WeiBo", "DingTalk", "StoreVideo"));
        boolean own = post.getAuthor() != null && post.getAuthor().getUid().equals(UserPreference.getUid());
        share.platform.add(own ? "delete" : "report");
        share.data.title = (post.getAuthor() == null ? "" : post.getAuthor().getName()) + ":" + getString(R.string.follow_share_title);
        share.data.url = ApiUrls.POST_DETAIL + post.getId();
        share.data.content = getString(R.string.share_descrption);
        share.data.icon = post.getImgs().get(0).getThumb();
        share.data.reportId = post.getId();
        share.data.videoUrl = post.getImgs().get(0).getUrl();
        share.data.type = "video";
        ShareDialog dialog = new ShareDialog(requireActivity());
        dialog.setShareData(share, null);
        dialog.setListener(postId -> new RequestBuilder<Object>()
                .url(new ApiRequest(ApiUrls.SHARE_POST).addParam("post_id", postId).build()).execute());
        dialog.show();
    }
}
