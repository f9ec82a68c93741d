/*
 * Gson model of one activity with its texts, cover and share image, bonus, time window, type,
 * template and video references, and sponsor name. Because it is Serializable, an instance can be
 * passed whole between screens.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityInfo implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("cover_url")
    public String cover_url;

    @Expose
    @SerializedName("summary")
    public String summary;

    @Expose
    @SerializedName("bonus")
    public float bonus;

    @Expose
    @SerializedName("start_datetime")
    public long start_datetime;

    @Expose
    @SerializedName("end_datetime")
    public long end_datetime;

    @Expose
    @SerializedName("img_share_url")
    public String shareImage;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("tpl_id")
    public String tpl_id;

    @Expose
    @SerializedName("video_url")
    public String video_url;

    @Expose
    @SerializedName("datetime")
    public long datetime;

    @Expose
    @SerializedName("sponsor_title")
    public String sponsor_title;  // 赞助商名称

    /**
     * Equality uses only id: two infos with the same non-null id are equal regardless of their
     * other fields, while an info whose id is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActivityInfo && id != null) {
            return id.equals(((ActivityInfo) obj).id);
        }
        return false;
    }
}
