package pt.android.fcporto.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    /**
     * Tints a mutated copy, so other users of the same drawable resource keep their colour.
     */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // Callers must use the returned drawable; on older platform versions the tint lives on the
        // wrapper.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
