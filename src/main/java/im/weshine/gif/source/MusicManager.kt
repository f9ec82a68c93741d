package im.weshine.gif.source

import im.weshine.gif.bean.Music
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.utils.StorageUtils
import io.reactivex.Observable
import java.io.File

/** The music kept on the device: one file a piece, named by its id. */
object MusicManager {
    /**
     * The id plus ".mp3": music with id 42 is kept as "42.mp3".
     */
    private fun fileOf(music: Music): File = StorageUtils.getMusicFile("${music.id}.mp3")

    /** Marks the music as downloaded, with its local file, when the device holds it. */
    @JvmStatic
    fun updateStatus(music: Music) {
        // Only TYPE_MUSIC entries have a file; others are left as they are.
        if (music.type != Music.TYPE_MUSIC) return
        val file = fileOf(music)
        // An empty file counts as not downloaded.
        if (file.isFile && file.length() > 0) {
            music.filePath = file.absolutePath
            music.status.status = ResStatus.Status.DOWNLOADED
            music.status.progress = 100
        } else {
            music.filePath = ""
            // The progress is left as it was.
            music.status.status = ResStatus.Status.NOT_DOWNLOADED
        }
    }

    /** Keeps the downloaded file as the music's own. */
    @JvmStatic
    fun save(music: Music, downloaded: File) {
        val file = fileOf(music)
        // Overwrites any earlier copy. The downloaded file is left for the caller to remove.
        downloaded.copyTo(file, overwrite = true)
        music.filePath = file.absolutePath
        music.status.status = ResStatus.Status.DOWNLOADED
        music.status.progress = 100
    }

    /** The music with its local file, downloading it first when the device lacks it. */
    @JvmStatic
    fun load(music: Music): Observable<Music> {
        updateStatus(music)
        // Music that is not TYPE_MUSIC, or is already on the device, is emitted at once with no
        // download.
        if (music.type != Music.TYPE_MUSIC || music.status.status == ResStatus.Status.DOWNLOADED) {
            return Observable.just(music)
        }
        return ResourceManager.load(music.url, music) { save(music, it) }
    }
}
