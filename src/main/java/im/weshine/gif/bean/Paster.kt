/*
 * Describes a sticker resource with its remote, local-file and face-count data, and lets it travel
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order, and identity is decided by id alone.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

data class Paster(
        var id: String = "",
        var name: String = "",
        var md5: String = "",
        var summary: String = "",
        var url: String = "",
        /**
         * 本地路径
         */
        var localPath: String = "",
        var icon: String = "",
        /**
         * 脸的个数
         */
        var faces_num: Int = 1,

        var status: ResStatus = ResStatus(),
        /**
         * 是否选中
         */
        var isSelected: Boolean = false,
        /**
         * 是否是空视图
         */
        val isEmpty: Boolean = false
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; the two trailing ints become
     * booleans, so 1 gives true and any other value false.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readParcelable<ResStatus>(ResStatus::class.java.classLoader),
            source.readInt() == 1,
            source.readInt() == 1) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(md5)
        dest.writeString(summary)
        dest.writeString(url)
        dest.writeString(localPath)
        dest.writeString(icon)
        dest.writeInt(faces_num)
        // The nested ResStatus is written with its class name, which is why the reading side
        // passes a class loader to readParcelable.
        dest.writeParcelable(status, 0)
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeInt(if (isEmpty) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
         * up by name when rebuilding objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Paster> = object : Parcelable.Creator<Paster> {
            override fun createFromParcel(source: Parcel): Paster {
                return Paster(source)
            }

            override fun newArray(size: Int): Array<Paster?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Only id is compared, so two instances with the same id but different selection state or
     * local path count as equal in list lookups.
     */
    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is Paster && other.id == this.id
    }

    // 与 equals 保持一致，只按 id 计算
    override fun hashCode(): Int {
        return id.hashCode()
    }


}
