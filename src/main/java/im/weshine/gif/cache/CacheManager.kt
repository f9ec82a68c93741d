package im.weshine.gif.cache

import im.weshine.gif.utils.ext.ContextExt
import java.io.File
import java.util.Locale

/** The app's caches: their size and clearing. */
object CacheManager {
    /**
     * The external cache is left out when it is unavailable and its folder is null.
     */
    private fun cacheDirs(): List<File> = listOfNotNull(ContextExt.context.cacheDir, ContextExt.context.externalCacheDir)

    /**
     * Counts only files, through every subfolder. A null folder gives 0.
     */
    @JvmStatic
    fun getDirSize(dir: File?): Long = dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L

    /** All caches' size, such as "1.5M". */
    @JvmStatic
    fun getCacheSize(): String {
        val bytes = cacheDirs().sumOf { getDirSize(it) }
        return when {
            // Example: 1023 bytes shows as "1023B", and 1536 as "1.5K". The fixed locale keeps the
            // decimal point.
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> String.format(Locale.CHINA, "%.1fK", bytes / 1024.0)
            else -> String.format(Locale.CHINA, "%.1fM", bytes / 1024.0 / 1024.0)
        }
    }

    /** Deletes what the folder holds, keeping the folder. */
    @JvmStatic
    fun clearDir(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun clearCache() = cacheDirs().forEach { clearDir(it) }
}
