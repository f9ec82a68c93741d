/*
 * Gson-mapped tab with a name and a path; the constructor also lets tabs be built in code, and
 * TabsInfo holds a list of them.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TabItem implements Serializable {

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("path")
    @Expose
    public String path;

    public TabItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
