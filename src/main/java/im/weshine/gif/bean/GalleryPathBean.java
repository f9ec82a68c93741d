/*
 * Plain serializable record of a name, a cover string, a size and a modification time, with no
 * JSON mapping.
 */
package im.weshine.gif.bean;

import java.io.Serializable;

public class GalleryPathBean implements Serializable {
    
    public String name;

    public String cover;
    
    public int size;

    public long modified;
}
