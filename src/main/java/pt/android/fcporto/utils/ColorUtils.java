/*
 * Thin static wrappers that hand a colour resource id to ContextCompat with the given context,
 * returning either one packed ARGB colour or a ColorStateList whose colour depends on view state.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Reads colour resources with the context's theme on every platform version.
 */
public class ColorUtils {

    @ColorInt
    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }
}
