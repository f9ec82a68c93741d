/*
 * Gson model holding the single avatar string under the key avatar.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvatarUp implements Serializable {
    @Expose
    @SerializedName(value = "avatar")
    public String avatar;
}
