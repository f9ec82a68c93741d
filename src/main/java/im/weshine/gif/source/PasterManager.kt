package im.weshine.gif.source

import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.utils.AppConstants
import im.weshine.gif.utils.ZipUtils
import io.reactivex.Observable
import java.io.File

/** The stickers kept on the device: each unpacked into a folder named by its id. */
object PasterManager {
    /**
     * At most one sticker is marked selected; this is the one last passed to select.
     */
    private var selected: Paster? = null

    private fun dirOf(paster: Paster): File = File(File(AppConstants.rootDir, "paster"), paster.id)

    @JvmStatic
    fun isDownloaded(paster: Paster): Boolean = dirOf(paster).list()?.isNotEmpty() == true

    /** Marks the sticker as downloaded, with its local folder, when the device holds it. */
    @JvmStatic
    fun updateStatus(paster: Paster) {
        if (isDownloaded(paster)) {
            paster.localPath = dirOf(paster).absolutePath
            paster.status.status = ResStatus.Status.DOWNLOADED
            paster.status.progress = 100
        } else {
            paster.status.status = ResStatus.Status.NOT_DOWNLOADED
        }
        // Kotlin's == calls equals, so a copy equal to the selected sticker is marked selected
        // too.
        paster.isSelected = paster == selected
    }

    /** Unpacks the downloaded archive as the sticker's own. */
    @JvmStatic
    fun save(paster: Paster, downloaded: File) {
        val dir = dirOf(paster)
        // The old folder is removed first, so no file from an earlier archive remains.
        dir.deleteRecursively()
        ZipUtils.unzip(downloaded, dir.absolutePath)
        paster.localPath = dir.absolutePath
        paster.status.status = ResStatus.Status.DOWNLOADED
        paster.status.progress = 100
    }

    /** Makes the sticker the selected one. */
    @JvmStatic
    fun select(paster: Paster) {
        // Only the sticker object held here is cleared before the new one is marked.
        selected?.isSelected = false
        paster.isSelected = true
        selected = paster
        // localPath is set only when the folder holds files.
        if (isDownloaded(paster)) paster.localPath = dirOf(paster).absolutePath
    }

    /** The sticker unpacked on the device, downloading it first when the device lacks it. */
    @JvmStatic
    fun load(paster: Paster): Observable<Paster> {
        // An empty sticker needs no download.
        if (paster.isEmpty || isDownloaded(paster)) {
            updateStatus(paster)
            return Observable.just(paster)
        }
        return ResourceManager.load(paster.url, paster) { save(paster, it) }
    }
}
