package pt.android.fcporto.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    /**
     * Hides the soft keyboard shown for the given (focused) view; does nothing without a view.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token identifies the window; a detached view has none.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
