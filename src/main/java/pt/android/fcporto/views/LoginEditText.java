/*
 * Makes the two-argument setError show only the given icon at the right end of the field,
 * replacing all compound drawables, instead of showing the error message.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LoginEditText extends AppCompatEditText {

    public LoginEditText(Context context) {
        super(context);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        if (icon != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // intrinsic dimensions; a null icon clears all four compound drawables.
            icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        }

        setCompoundDrawables(null, null, icon, null);
    }
}
