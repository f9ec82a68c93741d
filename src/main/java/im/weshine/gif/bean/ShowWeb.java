/*
 * Gson-mapped request to show a web page: its url, a name, and an isVideo flag that is false when
 * absent.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowWeb implements Serializable {
    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("name")
    @Expose
    public String name;


    @SerializedName("isVideo")
    @Expose
    public boolean isVideo;
}
