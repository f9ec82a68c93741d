/*
 * The imitated post's id and url, parcelled in that order.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

/** The post that a post imitates. */
data class Imitation(
        var id: String = "",
        var url: String = ""
) : Parcelable {
    /**
     * Must read id, then url, as writeToParcel writes them; any null read becomes an empty string,
     * keeping both fields non-null.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Imitation> {
            override fun createFromParcel(source: Parcel) = Imitation(source)
            override fun newArray(size: Int) = arrayOfNulls<Imitation>(size)
        }
    }
}
