package im.weshine.gif.utils

import im.weshine.gif.bean.Template
import java.io.File

/**
 * Where the app keeps its files: music, templates, filters, models, recordings and uploads, under
 * the app's storage folder.
 */
object StorageUtils {
    /**
     * Every call creates the folder when it is missing, so the files returned can be written at
     * once.
     */
    private fun dir(name: String): File = File(AppConstants.rootDir, name).apply { mkdirs() }

    @JvmStatic
    fun getMusicFile(name: String): File = File(dir("music"), name)

    /**
     * A new, unused file for a download in progress, not created yet: FileDownloader takes an
     * existing target as already downloaded.
     */
    @JvmStatic
    fun getTempFile(): File = File.createTempFile("download", ".tmp", dir("temp")).apply { delete() }

    /** The template's downloaded archive. */
    @JvmStatic
    fun getTemplateFile(template: Template): File = File(dir("templates"), "${template.id}.zip")

    /** The folder the template's archive is unpacked into. */
    @JvmStatic
    fun getTemplateDir(template: Template?): File = File(dir("templates"), template?.id ?: "")

    @JvmStatic
    fun getUploadDir(): File = dir("upload")

    @JvmStatic
    fun getFilterDir(): File = dir("filter")

    @JvmStatic
    fun getModelDir(): File = dir("model")

    @JvmStatic
    fun getRecordDir(): File = dir("record")
}
