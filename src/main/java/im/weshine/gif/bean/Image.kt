/*
 * One post image, parcelled as id, url and thumb in that order.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

/** An image of a post. */
data class Image(
        var id: String = "",
        var url: String = "",
        var thumb: String = ""
) : Parcelable {
    /**
     * The read order mirrors writeToParcel; swapping either side would put the url into thumb.
     * Null reads become empty strings.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
        dest.writeString(thumb)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel) = Image(source)
            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
