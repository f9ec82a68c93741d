/*
 * Gson-mapped search suggestion whose natural order is by weight.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchSugg implements Serializable, Comparable<SearchSugg>{
    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("weight")
    @Expose
    public int weight;

    @Override
    public int compareTo(SearchSugg another) {

        // Ascending by weight, so sorting puts the lightest first; weights 3 and 5 give -2.
        return weight - another.weight;
    }
}
