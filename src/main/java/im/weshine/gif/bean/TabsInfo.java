/*
 * Tab setup state: a list of TabItem plus a top and a bottom selected index, all mapped by Gson.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TabsInfo implements Serializable {

    @SerializedName("items")
    @Expose
    public List<TabItem> items;

    public class SelectedIndex implements Serializable {

        @SerializedName("top")
        @Expose
        public int top;

        @SerializedName("bottom")
        @Expose
        public int bottom;
    }

    @SerializedName("selectedIndex")
    @Expose
    public SelectedIndex selectedIndex;


    /**
     * Defaults to top index 1 and bottom index 0; items stays null until it is set or parsed.
     */
    public TabsInfo() {
        this.selectedIndex = new SelectedIndex();
        this.selectedIndex.bottom = 0;
        this.selectedIndex.top = 1;
    }


    public TabsInfo(int top, int bottom){
        this.selectedIndex = new SelectedIndex();
        this.selectedIndex.top = top;
        this.selectedIndex.bottom= bottom;
    }

}
