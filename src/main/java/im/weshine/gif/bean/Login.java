/*
 * Gson-mapped sign-in result: a token, a uid and an expired value held as a long.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Login implements Serializable {

    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("expired")
    @Expose
    public long expired;

    /**
     * The detail JSON object is parsed into a nested UserInfo.
     */
    @SerializedName("detail")
    @Expose
    public UserInfo userInfo;

}
