/*
 * Gson model of one list item: an id, a thumbnail URL, a play count, and width and height as ints.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowListData implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("thumb_url")
    public String thumb_url;

    @Expose
    @SerializedName("count_play")
    public int count_play;

    @Expose
    @SerializedName("width")
    public int width;

    @Expose
    @SerializedName("height")
    public int height;
}
