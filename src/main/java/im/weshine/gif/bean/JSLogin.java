/*
 * Gson model of login state: a logged-in flag plus uid and token strings; a missing islogin key
 * reads as false.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSLogin implements Serializable {
    @Expose
    @SerializedName("islogin")
    public boolean islogin;

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("token")
    public String token;
}
