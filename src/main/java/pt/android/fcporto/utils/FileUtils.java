package pt.android.fcporto.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes everything in the app's data directory (caches, files, databases, shared
     * preferences) except the native library folder "lib". The app version that
     * Utils.checkIfAppVersionDiffers stored before the wipe is stored again, so that it runs once
     * per version.
     */
    public static void clearApplicationData(Context context) {
        // The app data directory is the parent of the cache directory.
        File appDir = context.getCacheDir().getParentFile();
        String[] children = appDir != null ? appDir.list() : null;
        // When nothing can be listed, it returns without clearing the preferences.
        if (children == null) return;

        for (String child : children) {
            // "lib" is the only entry kept.
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
            }
        }
        // The in-memory preferences would keep their old values after the file is deleted, so they
        // are cleared too; commit finishes before the version is stored again.
        context.getSharedPreferences("fcpPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        Utils.checkIfAppVersionDiffers(context);
    }

    /**
     * Children go first, since File.delete fails on a non-empty directory.
     */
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
