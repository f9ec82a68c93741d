/*
 * Gson model of a payload with author, post and template ids and a type, all of them kept as
 * strings, including type.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSFollowVideo implements Serializable {

    @Expose
    @SerializedName(value = "authId")
    public String authId;

    @Expose
    @SerializedName(value = "postId")
    public String postId;

    @Expose
    @SerializedName(value = "tplId")
    public String tplId;

    @Expose
    @SerializedName(value = "type")
    public String type;
}
