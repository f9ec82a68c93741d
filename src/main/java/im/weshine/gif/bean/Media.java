/*
 * Gson-mapped media entry with its type, address, thumbnails, pixel size, duration and play count;
 * PostData holds a list of these under imgs.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Media implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("duration")
    @Expose
    public long duration;

    @SerializedName("thumb")
    @Expose
    public String thumb;

    /**
     * A second thumbnail address, read from its own JSON key next to thumb.
     */
    @SerializedName("thumb_w_fixed")
    @Expose
    public String thumb_w_fixed;

    @SerializedName("width")
    @Expose
    public int width;

    @SerializedName("height")
    @Expose
    public int height;

    @SerializedName("count_play")
    @Expose
    public int count_play;
}
