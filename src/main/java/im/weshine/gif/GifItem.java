/*
 * Holds one related GIF: id, animated and still image URLs, and its pixel size.
 */
package im.weshine.gif;

public class GifItem {
    String stillImageUrl = "";
    String id;
    String imageUrl ;
    float width ,height;
    public GifItem(String _Id,String _Iu,float _Width,float _Height) {
        id = _Id;
        imageUrl = _Iu;
        width = _Width;
        height = _Height;
    }
}
