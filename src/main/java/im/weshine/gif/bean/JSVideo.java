/*
 * Gson-mapped video record; each field is filled from the JSON key named in its SerializedName
 * annotation.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSVideo implements Serializable {
    @SerializedName("id")
    @Expose
    public String id;

    /**
     * The JSON key coverUrl lands in poster, and videoUrl below lands in url.
     */
    @SerializedName("coverUrl")
    @Expose
    public String poster;

    @SerializedName("videoUrl")
    @Expose
    public String url;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("summary")
    @Expose
    public String summary;

    @SerializedName("favorite")
    @Expose
    public int favorite;

    @SerializedName("shareUrl")
    @Expose
    public String shareUrl;
}
