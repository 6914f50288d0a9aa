package pt.android.fcporto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

import pt.android.fcporto.Globals;

/**
 * Turns a decoded photo upright using the EXIF orientation of its file.
 */
public class ExifUtil {

    /**
     * @return the bitmap rotated/mirrored as the file's EXIF orientation says; the same bitmap when
     * no change is needed or the file cannot be read, null when the new bitmap cannot be made
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        int orientation;
        try {
            // A missing tag reads as NORMAL, which reaches the default case and returns the bitmap
            // unchanged.
            orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e(Globals.TAG, "Could not read the EXIF orientation.", e);
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 degrees and then mirroring horizontally equals a vertical mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // postScale applies the mirror after the rotation; the order matters.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and unknown values keep the bitmap as it is.
            default:
                return bitmap;
        }

        try {
            // For the 90-degree cases the result has width and height swapped.
            Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself; recycling it then would break the result.
            // Otherwise the input is recycled, so callers must use only the returned bitmap.
            if (oriented != bitmap) {
                bitmap.recycle();
            }
            return oriented;
        } catch (OutOfMemoryError e) {
            Log.e(Globals.TAG, "Out of memory while rotating the photo.", e);
            // On null the input has not been recycled and is still usable.
            return null;
        }
    }
}
