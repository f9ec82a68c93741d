/*
 * Unpacks a zip archive into a folder, one entry at a time.
 */
package im.weshine.gif.utils

import java.io.File
import java.util.zip.ZipInputStream

object ZipUtils {
    /** Unpacks the archive into the folder, keeping its paths inside it. */
    @JvmStatic
    fun unzip(zip: File, destDir: String) {
        val root = File(destDir)
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                // Each entry's path is joined to the target folder.
                val target = File(root, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are created here too, because a file entry need not come
                    // after an entry for its folder.
                    target.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry. An existing file is
                    // overwritten.
                    target.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
    }
}
