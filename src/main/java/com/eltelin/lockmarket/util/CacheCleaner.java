/*
 * Empties app storage directories (internal cache, shared preferences, the files directory, the
 * external cache when mounted, or any given path) by deleting each direct child while keeping the
 * directory itself.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheCleaner {

    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
    }
    
    public static void clearSharedPrefs(Context context) {
        // The preferences path is built from the package name under /data/data rather than asked
        // of the Context.
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs";
        clearDirectory(new File(path));
    }

    public static void clearFiles(Context context) {
        File f = context.getFilesDir();
        clearDirectory(f);
    }
    
    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    public static void clearDirectory(String path) {
        clearDirectory(new File(path));
    }

    private static void clearDirectory(File directory) {
        if (directory != null
                && directory.exists()
                && directory.isDirectory()) {
            for (File file:directory.listFiles()) {
                // Only direct children are removed. File.delete fails on non-empty subdirectories,
                // so those stay, and results are not checked.
                file.delete();
            }
        }
    }
}
