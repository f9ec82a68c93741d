/*
 * Gson-mapped update notice: a version name, an integer version code, a message and an apk string.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {


    @SerializedName("versionName")
    @Expose
    public String versionName;

    @SerializedName("versionCode")
    @Expose
    public int versionCode;

    @SerializedName("msg")
    @Expose
    public String msg;

    @SerializedName("apk")
    @Expose
    public String apk;
}
