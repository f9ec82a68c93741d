/*
 * A post's author that can travel in a Parcel, written and read as uid, name, avatar.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

/** A post's author. */
data class Author(
        var uid: String = "",
        var name: String = "",
        var avatar: String = ""
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a null string read back becomes empty, so the
     * fields stay non-null.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(name)
        dest.writeString(avatar)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Author> {
            override fun createFromParcel(source: Parcel) = Author(source)
            override fun newArray(size: Int) = arrayOfNulls<Author>(size)
        }
    }
}
