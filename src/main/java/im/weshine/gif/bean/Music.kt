/*
 * Holds one music entry (remote url, local filePath, md5, type and local ResStatus) and flattens
 * it into an Android Parcel so it can be passed between components. CREATOR and the Parcel
 * constructor rebuild it by reading the values back in the order writeToParcel wrote them.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 音乐
 */
data class Music(var id: String = "",
                 var name: String = "",
                 @SerializedName("url") var url: String = "",
                 var filePath: String = "",// 本地文件路径
                 var md5: String = "",
                 var summary: String = "",
                 var type: Int = TYPE_MUSIC,// 原声音乐 = 0, 静音（消音）= 1, 音乐 = 2
                 var status: ResStatus = ResStatus(),// 本地音乐的状态
                 var selected: Boolean = false,// 选中状态
                 var enabled: Boolean = true// 是否生效
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Music> = object : Parcelable.Creator<Music> {
            override fun createFromParcel(source: Parcel): Music = Music(source)
            override fun newArray(size: Int): Array<Music?> = arrayOfNulls(size)
        }

        // 原声音乐
        const val TYPE_ORIGIN = 0

        // 静音（消音）
        const val TYPE_MUTE = 1

        // 音乐
        const val TYPE_MUSIC = 2
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, then type,
     * then ResStatus, then two ints where 1 means true, so any change to one side must be mirrored
     * on the other.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readParcelable<ResStatus>(ResStatus::class.java.classLoader),
            1 == source.readInt(),
            1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(url)
        writeString(filePath)
        writeString(md5)
        writeString(summary)
        writeInt(type)
        // ResStatus is written as a nested Parcelable with flags 0 and read back with its own
        // class loader.
        writeParcelable(status, 0)
        // Booleans travel as ints: selected = true writes 1, which the constructor turns back into
        // true through 1 == readInt().
        writeInt((if (selected) 1 else 0))
        writeInt((if (enabled) 1 else 0))
    }
}
