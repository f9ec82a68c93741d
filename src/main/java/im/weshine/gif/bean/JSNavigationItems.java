/*
 * Gson model of one navigation item with an icon, a title and the callback string tied to it.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSNavigationItems implements Serializable {

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("icon")
    public String icon;

    @Expose
    @SerializedName("title")
    public String title;
}
