package pt.android.fcporto.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes everything in the app's data directory (caches, files, databases, shared
     * preferences) except the native library folder "lib".
     */
    public static void clearApplicationData(Context context) {
        File appDir = context.getCacheDir().getParentFile();
        String[] children = appDir != null ? appDir.list() : null;
        if (children == null) return;

        for (String child : children) {
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }
}
