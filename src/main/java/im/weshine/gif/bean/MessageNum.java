/*
 * Gson-mapped message counts by kind; fields missing from the JSON keep Java's default of zero.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageNum implements Serializable {

    @SerializedName("comment_num")
    @Expose
    public int comment_num;

    @SerializedName("like_num")
    @Expose
    public int like_num;

    /**
     * Unlike the other counts, relation_num is held as a String, so it stays null when the key is
     * absent.
     */
    @SerializedName("relation_num")
    @Expose
    public String relation_num;

    @SerializedName("fans_num")
    @Expose
    public int fans_num;


    @SerializedName("system_num")
    @Expose
    public int system_num;

}
