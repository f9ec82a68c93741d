/*
 * Gson model of a comment action on a post: a call flag, the post id, a callback string, and the
 * nickname and comment id being replied to, which stay null when absent.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSMediaComment implements Serializable {

    @Expose
    @SerializedName("call")
    public boolean call;

    @Expose
    @SerializedName("postId")
    public String postId;

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("replytoAuthorNick")
    public String replytoAuthorNick;

    @Expose
    @SerializedName("replytoCommentId")
    public String replytoCommentId;
}
