/*
 * Gson-mapped hot search word, with the JSON key word stored in name, plus a color string.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchHot implements Serializable{
    @SerializedName("word")
    @Expose
    public String name;

    @SerializedName("color")
    @Expose
    public String color;
}
