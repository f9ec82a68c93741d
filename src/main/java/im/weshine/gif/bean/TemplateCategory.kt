/*
 * Carries a category's id, name and selected value and flattens them to and from an Android
 * Parcel.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

data class TemplateCategory(
    var id: String = "",
    var name: String = "",
    var selected: Int = 0
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; a null string in the parcel throws
     * here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(selected)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild single instances and arrays when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<TemplateCategory> {
        override fun createFromParcel(parcel: Parcel): TemplateCategory {
            return TemplateCategory(parcel)
        }

        override fun newArray(size: Int): Array<TemplateCategory?> {
            return arrayOfNulls(size)
        }
    }
}
