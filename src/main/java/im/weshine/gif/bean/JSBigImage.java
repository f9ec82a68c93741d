/*
 * Gson model of a JSON payload holding an int index, a reportId read from the key id, and a list
 * whose entries each pair an image URL with a link.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JSBigImage implements Serializable {

    @Expose
    @SerializedName("index")
    public int index;

    @Expose
    @SerializedName("id")
    public String reportId;

    @Expose
    @SerializedName("list")
    public ArrayList<Image> list;

    public class Image implements Serializable {
        @Expose
        @SerializedName("url")
        public String url; // 大图链接

        @Expose
        @SerializedName("link")
        public String link; // 跳转链接
    }
}
