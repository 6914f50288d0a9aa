/*
 * Converts dp to the nearest whole pixel count using the display density, so 10 dp at density 1.5
 * gives 15.
 */
package pt.fenvenor.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public class TPToolsUtils {

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
