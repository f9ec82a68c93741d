/*
 * Plain holder for a tag's id, name and image URL, all empty by default.
 */
package im.weshine.gif;

public class TagItem {
    String id="";
    String name="";
    String imageUrl="";

    public TagItem(String _id,String _name) {
        this.id=_id;
        this.name=_name;
    }
}
