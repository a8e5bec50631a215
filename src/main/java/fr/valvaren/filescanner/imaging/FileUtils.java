/*
 * File helpers for recursive deletion and for writing bytes, or an ImageHolder's JPEG, to disk.
 * They also manage one cache directory under the app cache: initCacheDir creates it, and
 * getCacheDir returns null until initCacheDir has run.
 */
package fr.valvaren.filescanner.imaging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static File cacheDir;

    public static boolean deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                String files[] = file.list();

                // Children are deleted first because File.delete fails on a non-empty directory. A
                // child that cannot be deleted is logged and the loop goes on, and the parent's
                // own delete then gives the result.
                for (int i = 0; i < files.length; i++) {
                    File f = new File(file, files[i]);

                    if (!deleteRecursively(f)) {
                        Log.w("FileUtils", "Failed to delete file: " + f.getAbsolutePath());
                    }
                }
            }

            return file.delete();
        } else {
            return false;
        }
    }

    public static boolean saveJpeg(File dst, ImageHolder holder) {
        return writeBytes(dst, holder.getJpegBytes());
    }

    public static boolean writeBytes(File dst, byte[] bytes) {
        FileOutputStream fos = null;

        try {
            FileOutputStream out = new FileOutputStream(dst);
            out.write(bytes);
            out.close();
            // fos is set only after both the write and the close succeed, so the method returns
            // true only for a fully written file.
            fos = out;
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "Failed to save image: unable to open file: " + Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e("FileUtils", "Failed to save image: unable to write into file: " + Log.getStackTraceString(e));
        }

        return fos != null;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "filescanner");
        cacheDir.mkdirs();
    }

}
