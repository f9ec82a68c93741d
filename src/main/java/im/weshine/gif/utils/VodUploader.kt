/*
 * Puts a video file to the token's upload address with its auth header, in one blocking request on
 * the shared client. It emits progress 0 before the request, then progress 100 and a done state
 * after a successful reply, then completes. A failed status ends the stream with an IOException.
 */
package im.weshine.gif.utils

import im.weshine.gif.bean.VodToken
import im.weshine.gif.network.NetworkManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

/** Uploads a video to the video service at the address and with the grant that the API gave. */
object VodUploader {
    const val STATE_PROGRESS = 1
    const val STATE_DONE = 2

    /**
     * state is STATE_PROGRESS or STATE_DONE; progress is a percent.
     */
    data class UploadState(val state: Int, val progress: Int)

    @JvmStatic
    fun upload(token: VodToken, path: String): Observable<UploadState> = Observable.create { emitter ->
        emitter.onNext(UploadState(STATE_PROGRESS, 0))
        val request = Request.Builder()
                .url(token.uploadAddress)
                .header("x-upload-auth", token.uploadAuth)
                .put(RequestBody.create(MediaType.parse("video/mp4"), File(path)))
                .build()
        /**
         * A blocking call, so subscribe to this observable off the main thread.
         */
        NetworkManager.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("upload failed: HTTP ${response.code()}")
        }
        emitter.onNext(UploadState(STATE_PROGRESS, 100))
        emitter.onNext(UploadState(STATE_DONE, 100))
        emitter.onComplete()
    }
}
