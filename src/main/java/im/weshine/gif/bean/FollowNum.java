/*
 * Gson model wrapping a single like count read from the likenum key.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowNum implements Serializable {

    @Expose
    @SerializedName("likenum")
    public int likenum;
}
