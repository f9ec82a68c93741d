/*
 * Gson-mapped post with text content, a template GIF in tpl and a list of Media under imgs. It
 * also carries counts of likes, dislikes, comments and shares, the author and attached activity
 * and share details. Nested JSON objects are parsed into their own bean types.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PostData implements Serializable {

    /**
     * Value compared against privateItem; being a non-final static, it is one value shared by
     * every PostData.
     */
    public static int PRIVATE = 1;

    @SerializedName("id")
    @Expose
    public String id;


    @SerializedName("tpl")
    @Expose
    public GifItem tpl;

    @SerializedName("content")
    @Expose
    public String content;

    @SerializedName("imgs")
    @Expose
    public List<Media> imgs;

    @SerializedName("video_dl_url")
    @Expose
    public String video_dl_url;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("like")
    @Expose
    public int like;

    @SerializedName("count_like")
    @Expose
    public int count_like;

    @SerializedName("count_unlike")
    @Expose
    public int count_unlike;

    @SerializedName("count_comment")
    @Expose
    public int count_comment;

    @SerializedName("count_share")
    @Expose
    public int count_share;

    @SerializedName("datetime")
    @Expose
    public String datetime;

    @SerializedName("author")
    @Expose
    public User author;

    @SerializedName("author_id")
    @Expose
    public String author_id;

    @SerializedName("activity")
    @Expose
    public ActivityInVideo activity;

    @SerializedName("share")
    @Expose
    public ShareInfo share;

    @SerializedName("relation")
    @Expose
    public int relation;

    /**
     * Read from the JSON key private, which is a Java keyword and so cannot be the field name.
     */
    @SerializedName("private")
    @Expose
    public int privateItem;

    /**
     * Template GIF with its address, pixel size, status and topic; declared without static, so
     * Java code must create it through a PostData instance.
     */
    public class GifItem implements Serializable {

        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("status")
        @Expose
        public int status;

        @SerializedName("url")
        @Expose
        public String url;


        @SerializedName("width")
        @Expose
        public int width;

        @SerializedName("height")
        @Expose
        public int height;

        @SerializedName("topic")
        @Expose
        public String topic;
    }
}
