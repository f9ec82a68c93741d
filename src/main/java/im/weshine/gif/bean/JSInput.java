/*
 * Gson model of input settings: show and clear flags, placeholder text, a callback string, and
 * initial text read from the key default, which is a Java keyword and so is held as defContent.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSInput implements Serializable {

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("show")
    public boolean show;

    @Expose
    @SerializedName("placeholder")
    public String placeholder;

    @Expose
    @SerializedName("clear")
    public boolean clear;

    @Expose
    @SerializedName("default")
    public String defContent;

}
