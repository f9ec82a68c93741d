/*
 * Describes a template that Gson fills from JSON, where @SerializedName maps keys such as url_150
 * and sticker onto thumbUrl and paster, and carries it across Android Parcels.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Template(var id: String="", var url: String="", @SerializedName("width") var width: Int = 0, @SerializedName("height") var height: Int=0,
                    @SerializedName("url_150") var thumbUrl: String="", var datafile: String="", var duration: Int = 0,
                    @SerializedName("sticker") var paster: Paster? = null, var music: Music?=null,
                    var fileName:String="") : Parcelable {
    /**
     * Each read must match writeToParcel's order and type, because changing one side without the
     * other shifts every later field.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readParcelable<Paster>(Paster::class.java.classLoader),
        source.readParcelable<Music>(Music::class.java.classLoader),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(url)
        writeInt(width)
        writeInt(height)
        writeString(thumbUrl)
        writeString(datafile)
        writeInt(duration)
        // When paster or music is null, writeParcelable writes a null marker, which readParcelable
        // later returns as null.
        writeParcelable(paster, 0)
        writeParcelable(music, 0)
        writeString(fileName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Template> = object : Parcelable.Creator<Template> {
            override fun createFromParcel(source: Parcel): Template = Template(source)
            override fun newArray(size: Int): Array<Template?> = arrayOfNulls(size)
        }
    }
}
