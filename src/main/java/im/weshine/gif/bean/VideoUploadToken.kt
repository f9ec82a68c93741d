/*
 * Pairs the two optional upload tokens, either of which may be null.
 */
package im.weshine.gif.bean

data class VideoUploadToken(var vod: VodToken? = null, var oss: OssToken? = null)
