package im.weshine.gif.source

import im.weshine.gif.network.NetworkManager
import io.reactivex.Observable
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Downloads a resource to a file, telling its progress. */
object ResourceManager {

    /** Emits the percent done (0 to 100) while the file at [url] is saved to [path]. */
    @JvmStatic
    fun download(url: String, path: String): Observable<Int> = Observable.create { emitter ->
        val response = NetworkManager.client.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException("HTTP ${response.code()}")
            }
            val total = body.contentLength()
            val file = File(path)
            file.parentFile?.mkdirs()
            var done = 0L
            var last = -1
            emitter.onNext(0)
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != last && percent < 100) {
                            last = percent
                            emitter.onNext(percent)
                        }
                    }
                }
            }
            emitter.onNext(100)
            emitter.onComplete()
        }
    }
}
