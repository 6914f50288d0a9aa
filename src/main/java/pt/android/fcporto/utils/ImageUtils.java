package pt.android.fcporto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers.
 */
public class ImageUtils {

    /**
     * Saves the bitmap as a JPEG in the public Pictures folder, in a sub-folder named after the
     * gallery, and lets the media scanner add it to the device gallery.
     */
    public static void saveImage(Bitmap bitmap, Context context, String galleryTitle, String imageName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                safeName(galleryTitle));
        // An existing folder is reused; a folder that cannot be made becomes an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }

        // A file with the same name is overwritten.
        File file = new File(dir, safeName(imageName) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // The scan runs asynchronously, with no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    private static String safeName(String name) {
        // Replaces characters not allowed in file names with "_", e.g. "Jogo 1/2" becomes "Jogo
        // 1_2". name must not be null.
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
