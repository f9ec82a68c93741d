/*
 * Gson model of a payload with post, template and activity ids plus a callback string; the
 * template id arrives under the key tplId but is held as templateId.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSCreateFollow implements Serializable {

    @Expose
    @SerializedName(value = "postId")
    public String postId;

    @Expose
    @SerializedName(value = "tplId")
    public String templateId;

    @Expose
    @SerializedName(value = "actId")
    public String actId;

    @Expose
    @SerializedName(value = "callback")
    public String callback;
}
