package pt.android.fcporto.utils.barcodes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import pt.android.fcporto.Globals;

/**
 * Draws bar codes (e.g. CODE_128) and QR codes with ZXing.
 */
public class BarcodeUtils {

    /**
     * Listener for the asynchronous result of generateBarCode.
     */
    public interface OnBarcodeGeneratedListener {
        /**
         * Called on the main thread; bitmap is null when the code could not be generated.
         */
        void onBarcodeGenerated(Bitmap bitmap, BarcodeFormat format);
    }

    /**
     * Generates the code on a background thread and hands the bitmap (width x height px, black on
     * white) to the listener on the main thread.
     */
    public static void generateBarCode(final String code, final BarcodeFormat format, final int height,
                                       final int width, final OnBarcodeGeneratedListener listener) {
        // Bound to the main looper, so this can be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One new thread per call.
        new Thread(() -> {
            // The public signature takes height before width; encode takes width first, so keep
            // both orders when editing.
            final Bitmap bitmap = encode(code, format, width, height);
            mainHandler.post(() -> listener.onBarcodeGenerated(bitmap, format));
        }).start();
    }

    private static Bitmap encode(String code, BarcodeFormat format, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Lets QR codes hold non-ASCII text.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // No quiet zone is added; the surrounding layout must leave white space around the
            // code.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, width, height, hints);

            // ZXing can make the matrix larger than requested when the code needs more modules, so
            // the bitmap uses the matrix size.
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // Row-major: pixel (x, y) sits at y × width + x. E.g. 200 × 100 gives 20000 ints,
            // 80000 bytes.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(Globals.TAG, "Could not generate the " + format + " code.", e);
            // The null reaches the listener.
            return null;
        }
    }
}
