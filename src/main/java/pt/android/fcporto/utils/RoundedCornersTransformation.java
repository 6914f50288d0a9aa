/*
 * Redraws a Glide-loaded bitmap into a pooled ARGB bitmap of the same size, painting through a
 * shader so that only a rounded rectangle along the bottom and a square-cornered rectangle above
 * it get pixels. Radius, margin and corner type together identify a configuration: equals,
 * hashCode and the disk cache key all combine them, with a fixed ID, so Glide keeps separate
 * cached results per configuration.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the chosen corners of a bitmap, inset by a margin.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Mixed into hashCode and the disk cache key so that this transformation's results do not
     * share keys with other transformations.
     */
    private static final String ID = "pt.android.fcporto.utils.RoundedCornersTransformation";

    public enum CornerType {
        BOTTOM
    }

    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    /**
     * @param context unused, kept for the callers' signature
     */
    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // The output keeps the source's own size, while outWidth and outHeight are not used here.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is needed because the corners and the margin band are never drawn and must stay
        // see-through.
        bitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no shader matrix, each source pixel lands at the same canvas position, so both
        // shapes below show the matching part of the image.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(bitmap);
        float right = width - mMargin;
        float bottom = height - mMargin;
        // CornerType.BOTTOM: a rounded strip along the bottom edge, square corners above it.
        canvas.drawRoundRect(new RectF(mMargin, bottom - 2 * mRadius, right, bottom), mRadius, mRadius, paint);
        // This rect ends at bottom - radius, so it covers the upper half of the round rect and
        // hides its top corners. Example with radius 10, margin 0 and height 100: the round rect
        // spans y 80..100 and this rect spans y 0..90, so only the bottom two corners are rounded.
        canvas.drawRect(new RectF(mMargin, mMargin, right, bottom - mRadius), paint);
        canvas.setBitmap(null);

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) return false;
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        // Compares the same three fields that hashCode and updateDiskCacheKey use.
        return other.mRadius == mRadius && other.mMargin == mMargin && other.mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // Example: radius 10, margin 5 and BOTTOM give ID.hashCode() + 100000 + 500 + 0.
        return ID.hashCode() + mRadius * 10000 + mMargin * 100 + mCornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: radius 10, margin 5 and BOTTOM give the ID followed by "105BOTTOM".
        messageDigest.update((ID + mRadius + mMargin + mCornerType).getBytes(Charset.forName("UTF-8")));
    }
}
