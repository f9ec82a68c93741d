/*
 * Gson model of an activity shown alongside a video, holding its id and title, a float bonus, a
 * start and end time as two longs, and an advertising image and target URL.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityInVideo implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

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
    @SerializedName("ad_logo")
    public String ad_logo;

    @Expose
    @SerializedName("ad_url")
    public String ad_url;
}
