package pt.android.fcporto.utils.barcodes;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of generated/downloaded code bitmaps, keyed by code and type, sized to
 * an eighth of the app's memory.
 */
public class BarcodeCache {

    private static BarcodeCache sInstance;

    private final LruCache<String, Bitmap> mLru;

    private BarcodeCache() {
        // Budget in KB, e.g. a 256 MB maxMemory gives 32768 KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mLru = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must be in KB to match the budget; a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * synchronized, so first calls from several threads still make one instance.
     */
    public static synchronized BarcodeCache getInstance() {
        if (sInstance == null) {
            sInstance = new BarcodeCache();
        }
        return sInstance;
    }

    public LruCache<String, Bitmap> getLru() {
        return mLru;
    }
}
