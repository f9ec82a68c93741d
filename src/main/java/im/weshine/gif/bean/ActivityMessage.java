/*
 * Gson model of one activity message with its picture, title, content, link and add time kept as
 * strings.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityMessage implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("pic")
    public String pic;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("addtime")
    public String addtime;

    /**
     * Matching is by id alone, and a null id or null argument gives false, so list lookups such as
     * contains or remove find messages by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (id != null && obj != null && obj instanceof ActivityMessage) {
            return id.equals(((ActivityMessage) obj).id);
        }
        return false;
    }
}
