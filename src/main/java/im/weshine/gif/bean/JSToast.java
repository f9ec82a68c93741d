/*
 * Gson model of a toast request with its text and an int type, which is 0 when the key is missing.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSToast implements Serializable {

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName(value = "type")
    public int type;
}
