/*
 * Extends the media route button so that its remote indicator icon is tinted with a color taken
 * from styled attributes. The constructor reads the color, the indicator drawable and minimum
 * sizes, then passes the drawable through the overridden setter, which detaches any previous
 * drawable and wires the new one to this view.
 */
package pt.android.fcporto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

import pt.android.fcporto.R;

/**
 * A {@link MediaRouteButton} that supports styling the remote indicator icon.
 */
public class ThemeableMediaRouteButton extends MediaRouteButton {

    private final int mColor;
    private final int mMinWidth;
    private final int mMinHeight;
    private Drawable mRemoteIndicator;

    public ThemeableMediaRouteButton(Context context) {
        this(context, null);
    }

    public ThemeableMediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mediaRouteButtonStyle);
    }

    public ThemeableMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ThemeableMediaRouteButton, defStyle, 0);
        mColor = a.getColor(R.styleable.ThemeableMediaRouteButton_mediaRouteButtonColor, 0);
        // Runs after mColor is assigned so the new indicator gets the styled tint.
        setRemoteIndicatorDrawable(a.getDrawable(
                R.styleable.ThemeableMediaRouteButton_mediaRouteButtonRemoteIndicator));
        mMinWidth = a.getDimensionPixelSize(
                R.styleable.ThemeableMediaRouteButton_android_minWidth, 0);
        mMinHeight = a.getDimensionPixelSize(
                R.styleable.ThemeableMediaRouteButton_android_minHeight, 0);
        // The TypedArray must be recycled once all attributes are read.
        a.recycle();
    }

    @Override
    public void setRemoteIndicatorDrawable(Drawable d) {
        super.setRemoteIndicatorDrawable(d);
        // Detaching the old drawable stops it from invalidating or scheduling frames on this view.
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setCallback(null);
            unscheduleDrawable(mRemoteIndicator);
        }
        mRemoteIndicator = d;
        if (d != null) {
            // With the default color 0 (fully transparent), SRC_ATOP leaves the icon unchanged.
            d.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
            d.setCallback(this);
            // Match the new drawable to this view's current state and visibility.
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
        }
        refreshDrawableState();
    }
}
