package pt.android.fcporto.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that applies a given Typeface (e.g. a font resource) instead of a family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    /**
     * family goes only to TypefaceSpan; drawing and measuring both use typeface.
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, mTypeface);
    }

    /**
     * Measuring must use the same font as drawing, or line widths would not match the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, mTypeface);
    }

    /**
     * typeface must not be null; its style is read before it is set.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        // A paint without a typeface counts as normal style.
        int oldStyle = old == null ? 0 : old.getStyle();

        // Keeps bold/italic asked for by the old typeface that the new one lacks.
        int fake = oldStyle & ~typeface.getStyle();
        // E.g. old BOLD_ITALIC (3) and new BOLD (1) leave fake = ITALIC (2), so only the skew is
        // applied.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }
}
