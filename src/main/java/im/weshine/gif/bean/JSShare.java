/*
 * Gson model of a share payload. It holds type and callback strings, a list of platform names to
 * show, custom Platform entries each with its own index, icon, title and callback, and the Data to
 * be shared.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JSShare implements Serializable {

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("list")
    public List<String> platform; // 平台显示列表

    @Expose
    @SerializedName("custom")
    public List<Platform> custom;

    @Expose
    @SerializedName("data") // data 是分享的数据
    public Data data;

    public JSShare() {
    }

    /**
     * The isTest flag is not read; this constructor differs from the no-arg one only by creating
     * an empty Data, so data is non-null before any field is set.
     */
    public JSShare(boolean isTest) {
        data = new Data();
    }

    /**
     * Static nested, so a Platform can be created on its own, unlike Data, which is an inner class
     * bound to an enclosing JSShare.
     */
    public static class Platform implements Serializable {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("index")
        public int index;

        @Expose
        @SerializedName("icon")
        public String icon;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("callback")
        public String callback;
    }

    public class Data implements Serializable {
        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("icon")
        public String icon;

        @Expose
        @SerializedName("imageblob")
        public String imageblob;

        @Expose
        @SerializedName("videoUrl")
        public String videoUrl;

        @Expose
        @SerializedName("tpl_id") // 模板ID
        public String tplId;

        @Expose
        @SerializedName("reportId")
        public String reportId;
    }
}
