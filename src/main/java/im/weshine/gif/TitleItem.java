package im.weshine.gif;

import java.io.Serializable;

/**
 * A category of GIFs: its id and name.
 */
public class TitleItem implements Serializable {
    public String id;
    public String name;

    /**
     * Stores both values as given; neither is checked for null.
     */
    public TitleItem(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
