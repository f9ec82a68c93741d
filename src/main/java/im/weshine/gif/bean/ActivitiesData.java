/*
 * Gson model that splits activities into three lists under the status keys underway, wait and end;
 * a key missing from the JSON leaves its list null.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitiesData implements Serializable {

    @Expose
    @SerializedName("underway")
    public ArrayList<ActivityInfo> underway;

    @Expose
    @SerializedName("wait")
    public ArrayList<ActivityInfo> wait;

    @Expose
    @SerializedName("end")
    public ArrayList<ActivityInfo> end;

}
