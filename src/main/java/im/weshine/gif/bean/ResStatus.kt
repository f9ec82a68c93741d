/*
 * Holds a resource's download state, progress and message, and writes them to an Android Parcel.
 * The Parcel constructor reads them back in the same order that writeToParcel writes them.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

//资源状态
data class ResStatus(var status: Status = Status.NOT_DOWNLOADED, var progress: Int = 0, var msg: String = "") :
    Parcelable {
    enum class Status {
        NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, ERROR
    }

    constructor(source: Parcel) : this(
        Status.values()[source.readInt()],
        source.readInt(),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The status is stored by its ordinal, so reordering or inserting Status constants changes
        // how written parcels decode, and an out-of-range ordinal throws on read.
        writeInt(status.ordinal)
        writeInt(progress)
        writeString(msg)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResStatus> = object : Parcelable.Creator<ResStatus> {
            override fun createFromParcel(source: Parcel): ResStatus = ResStatus(source)
            override fun newArray(size: Int): Array<ResStatus?> = arrayOfNulls(size)
        }
    }
}
