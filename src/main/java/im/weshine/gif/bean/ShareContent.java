/*
 * Share payload whose first five fields come from JSON keys, with content, url and iconurl mapped
 * to description, link and image; the last four fields carry no annotations.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareContent implements Serializable {

    @SerializedName("content")
    @Expose
    public String description;

    @SerializedName("url")
    @Expose
    public String link;

    @SerializedName("iconurl")
    @Expose
    public String image;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("plantform")
    @Expose
    public String platform;

    public String reportId;
    public String type;
    public String contentType;
    public String videoUrl;
}
