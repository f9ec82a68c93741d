/*
 * Gson model of a payload holding a word and a callback string, both null when absent.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSMagic implements Serializable {

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("word")
    public String word;
}
