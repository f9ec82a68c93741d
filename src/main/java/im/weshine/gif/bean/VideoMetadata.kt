/*
 * Describes a video's size, length, type and thumbnail for Gson; the JSON key file_size fills
 * fileLength.
 */
package im.weshine.gif.bean

import com.google.gson.annotations.SerializedName

data class VideoMetadata(
    var width: Int = 0,
    var height: Int = 0,
    var duration: Long = 0,
    var type: String = "",
    @SerializedName("file_size")
    var fileLength: Long = 0L,
    var thumbnail: String = "",
)
