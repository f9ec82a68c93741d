/*
 * Gson model carrying one tab index; a missing index key leaves it at 0.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSMainTab implements Serializable {

    @Expose
    @SerializedName(value = "index")
    public int index;
}
