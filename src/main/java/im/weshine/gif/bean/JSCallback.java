/*
 * Gson model of a payload with a callback string and a name; both stay null when their keys are
 * absent.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSCallback implements Serializable {

    @Expose
    @SerializedName("callback")
    public String callback;

    @Expose
    @SerializedName("name")
    public String name;
}
