/*
 * A featured comment that can pass through a Parcel as its id, then its content.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

/** A post's featured comment. */
data class Comment(
        var id: String = "",
        var content: String = ""
) : Parcelable {
    /**
     * Fields must be read in the order writeToParcel writes them; a null read becomes an empty
     * string.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Comment> {
            override fun createFromParcel(source: Parcel) = Comment(source)
            override fun newArray(size: Int) = arrayOfNulls<Comment>(size)
        }
    }
}
