/*
 * Holds upload details that Gson maps from capitalized JSON keys such as UploadAddress and
 * VideoId.
 */
package im.weshine.gif.bean

import com.google.gson.annotations.SerializedName

data class VodToken(
    @SerializedName("UploadAddress")
    var uploadAddress: String = "", @SerializedName("VideoId") var videoId: String = "",
    @SerializedName("RequestId") var requestId: String = "", @SerializedName("UploadAuth") var uploadAuth: String = ""
)
