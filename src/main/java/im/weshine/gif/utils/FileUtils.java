package im.weshine.gif.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import im.weshine.gif.GifApplication;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        // Returns false for null or for a file that does not exist.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for an unreadable folder; children that fail are ignored, and
            // then the folder's own delete fails and returns false.
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    /** Creates the folders a file path lies in. */
    public static void ensureDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        // getParentFile is null for a bare file name, and then there is nothing to create.
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** Creates the folder. */
    public static void prepareDir(String dir) {
        new File(dir).mkdirs();
    }

    /** Creates the file, with its folders, when it does not exist. */
    public static boolean createFile(File file) throws java.io.IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Returns true when the file already exists.
        return file.exists() || file.createNewFile();
    }

    public static void copyFile(String from, String to) throws java.io.IOException {
        // The target's folders are made first; java.nio.file is available from Android API 26.
        createFile(new File(to));
        java.nio.file.Files.copy(new File(from).toPath(), new File(to).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The file path behind a file or content uri, or null when it has none. */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri carries its path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = GifApplication.getInstance().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Query failures are logged and give null, the same as a uri with no path.
            AppLogger.log(e);
        }
        return null;
    }
}
