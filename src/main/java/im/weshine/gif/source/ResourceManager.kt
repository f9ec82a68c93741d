package im.weshine.gif.source

import im.weshine.gif.network.NetworkManager
import im.weshine.gif.utils.StorageUtils
import io.reactivex.Observable
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException

/** Downloads a resource to a file, telling its progress. */
object ResourceManager {

    /** Emits the percent done (0 to 100) while the file at [url] is saved to [path]. */
    @JvmStatic
    fun download(url: String, path: String): Observable<Int> = Observable.create { emitter ->
        val response = NetworkManager.client.newCall(Request.Builder().url(url).build()).execute()
        // use closes the response even when this throws. A throw inside create reaches the
        // subscriber as onError.
        response.use {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException("HTTP ${response.code()}")
            }
            // 0 comes first and 100 last, so both ends arrive even when the length is unknown.
            emitter.onNext(0)
            save(body, File(path)) { emitter.onNext(it) }
            emitter.onNext(100)
            emitter.onComplete()
        }
    }

    /**
     * Writes the body to [file], telling the percent done below 100 as it changes; the file gets
     * its name only once it is whole.
     */
    @JvmStatic
    fun save(body: ResponseBody, file: File, progress: (Int) -> Unit = {}) {
        // -1 when the server gives no length.
        val total = body.contentLength()
        file.parentFile?.mkdirs()
        // Written under "<name>.part" and renamed only when whole, so an interrupted download
        // leaves nothing under the final name.
        val part = File(file.path + ".part")
        var done = 0L
        var last = -1
        body.byteStream().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    // For example, 512 KiB of 2 MiB gives 25. With no known total it stays 0.
                    val percent = if (total > 0) (done * 100 / total).toInt() else 0
                    // Only changed values below 100 are told; 100 is left to the caller, after the
                    // rename.
                    if (percent != last && percent < 100) {
                        last = percent
                        progress(percent)
                    }
                }
            }
        }
        // On a failed rename, the part file is removed and the error is thrown.
        if (!part.renameTo(file)) {
            part.delete()
            throw IOException("cannot write $file")
        }
    }

    /** Downloads [url] to a temporary file, hands the file to [store], then emits [item]. */
    @JvmStatic
    fun <T> load(url: String, item: T, store: (File) -> Unit): Observable<T> {
        // Each call gets its own temporary file.
        val temp = StorageUtils.getTempFile()
        return download(url, temp.absolutePath)
                .ignoreElements()
                .andThen(Observable.fromCallable {
                    store(temp)
                    temp.delete()
                    item
                })
    }
}
