/*
 * Carries temporary storage credentials parsed by Gson, mapping the capitalized JSON keys onto
 * Kotlin properties through @SerializedName.
 */
package im.weshine.gif.bean

import com.google.gson.annotations.SerializedName

data class OssToken(@SerializedName("AccessKeyId") var accessKeyId: String,
                    @SerializedName("AccessKeySecret") var accessKeySecret: String,
                    @SerializedName("Expiration") var expiration: String,
                    @SerializedName("SecurityToken") var securityToken: String)
