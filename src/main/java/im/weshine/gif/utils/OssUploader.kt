/*
 * Uploads one file with a PUT through the shared HTTP client, using the headers from the token
 * that setToken stored. Progress is reported as pairs of a percent and an address. The token lives
 * in one static field, so setToken must run before uploadFile, and a later call replaces it for
 * every upload.
 */
package im.weshine.gif.utils

import com.google.gson.JsonParser
import im.weshine.gif.bean.OssToken
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.network.NetworkManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

/** Uploads files (a post's thumbnail) to the cloud storage that the API's token opens. */
object OssUploader {
    private var token: OssToken? = null

    @JvmStatic
    fun setToken(token: OssToken) {
        this.token = token
    }

    /** Emits the progress (0 to 100) with the file's address, which is set once it is stored. */
    @JvmStatic
    fun uploadFile(path: String): Observable<Pair<Int, String>> = Observable.create { emitter ->
        val file = File(path)
        // Without a token this throws before anything is emitted, and Observable.create passes the
        // exception to onError.
        val ossToken = token ?: throw IOException("no upload token")
        // The first pair is 0 with an empty address; only the last pair carries the address.
        emitter.onNext(Pair(0, ""))
        val request = Request.Builder()
                .url("${ApiUrls.BASE_URL}/v1/upload/oss/${file.name}")
                .header("x-oss-access-key-id", ossToken.accessKeyId)
                .header("x-oss-security-token", ossToken.securityToken)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build()
        // execute blocks, so the observable must be subscribed off the main thread; use closes the
        // response.
        NetworkManager.client.newCall(request).execute().use { response ->
            val body = response.body()?.string() ?: ""
            // The body is read before the status check, so it is consumed on failure too.
            if (!response.isSuccessful) throw IOException("upload failed: HTTP ${response.code()}")
            // The address is the url field of the JSON reply; if that field is absent, the stream
            // fails.
            emitter.onNext(Pair(100, JsonParser.parseString(body).asJsonObject.get("url").asString))
        }
        emitter.onComplete()
    }
}
