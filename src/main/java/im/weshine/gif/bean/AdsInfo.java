/*
 * Gson model of one advertisement with its target link and open type, its name, a start and end
 * time kept as strings, a last-modified long, and a set of image URLs.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsInfo implements Serializable {
    public String image;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("imgurl")
    public ImageUrl imgurl; // 图片链接

    @Expose
    @SerializedName("url")
    public String url;  // 跳转链接

    @Expose
    @SerializedName("openType")
    public int openType;  // 跳转类型

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("startDateTime")
    @Expose
    public String startDateTime;

    @SerializedName("endDateTime")
    @Expose
    public String endDateTime;

    @SerializedName("lastmodify")
    @Expose
    public long lastmodify;

    /**
     * One image URL per screen resolution, each read from a width_height key in the JSON.
     */
    public class ImageUrl {
        @SerializedName("1280_720")
        @Expose
        public String x;

        @SerializedName("1920_1080")
        @Expose
        public String xx;

        @SerializedName("2560_1440")
        @Expose
        public String xxx;
    }
}
