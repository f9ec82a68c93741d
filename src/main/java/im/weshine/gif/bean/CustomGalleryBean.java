/*
 * Parcelable record of one media item in a custom gallery, with its id, file and thumbnail paths,
 * modification time, type, size, duration, dimensions and a selection marker. It is written to and
 * read back from a Parcel field by field.
 */
package im.weshine.gif.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomGalleryBean implements Parcelable {

    public String id;

    public String sdcardPath;

    public String thumbPath;

    public long modified;

    public int type;

    public int size;

    public long dur;

    public int width;

    public int height;

    /**
     * Starts at -1 for a new item and is carried through the parcel like every other field.
     */
    public int isSelected = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in createFromParcel exactly, or fields come
     * back shifted into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sdcardPath);
        dest.writeString(thumbPath);
        dest.writeLong(modified);
        dest.writeInt(type);
        dest.writeInt(size);
        dest.writeLong(dur);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(isSelected);
    }


    public static final Parcelable.Creator<CustomGalleryBean> CREATOR = new Creator<CustomGalleryBean>() {
        public CustomGalleryBean createFromParcel(Parcel source) {
            CustomGalleryBean gallery = new CustomGalleryBean();
            gallery.id = source.readString();
            gallery.sdcardPath = source.readString();
            gallery.thumbPath = source.readString();
            gallery.modified = source.readLong();
            gallery.type = source.readInt();
            gallery.size = source.readInt();
            gallery.dur = source.readLong();
            gallery.width = source.readInt();
            gallery.height = source.readInt();
            gallery.isSelected = source.readInt();
            return gallery;
        }

        public CustomGalleryBean[] newArray(int size) {
            return new CustomGalleryBean[size];
        }
    };

    /**
     * Two items are equal only when both type and id match; for example, two entries with id 7 but
     * types 1 and 2 are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CustomGalleryBean) {
            return this.type == ((CustomGalleryBean) o).type && this.id.equals(((CustomGalleryBean) o).id);
        }
        return false;
    }
}
