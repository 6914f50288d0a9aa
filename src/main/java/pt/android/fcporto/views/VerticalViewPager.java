package pt.android.fcporto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A vertical view pager made from a standard
 * {@link androidx.viewpager.widget.ViewPager} run at a 90 degree angle clockwise. Pages are
 * dragged and flipped vertically just as the horizontal ViewPager does.
 *
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Keeps five pages on each side of the current one in memory.
        setOffscreenPageLimit(5);
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Maps x to y and y to x, scaled to the view size, and mirrors both. The event is changed
        // in place. For a 1000x2000 view, a touch at (250,500) gives newY 500 and newX 250, so the
        // new location is (750,1500). Applying it again returns (250,500), so calling it twice
        // restores the original.
        float height = getHeight();
        float width = getWidth();
        float newY = (ev.getX() / width) * height;

        float newX = (ev.getY() / height) * width;
        ev.setLocation(width - newX, height - newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The second call is the inverse swap. It relies on swapXY mutating and returning the same
        // event object.
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is left swapped here because ViewPager consumes it.
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Added to return false when asked if we want to scroll horizontally
     *
     * @param direction Negative to check scrolling left, positive to check scrolling right
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    public class VerticalPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float SWIPE_VELOCITY_FACTOR = 1.15f;

        @Override
        public void transformPage(View view, float position) {

            int pageHeight = view.getHeight();
            int pageWidth = view.getWidth();

            // For a page height of 1000 at position -1, transVelocity is (1000-850)*-1/4 = -37.5.
            // The page above is then moved by 1150-37.5 = 1112.5.
            float transVelocity = (pageHeight - MIN_SCALE * pageHeight) * position / 4;
            float translationZ = position > 0 ? position / 10 : 0;

            if (position < 0) {
                view.setTranslationY(pageHeight * (SWIPE_VELOCITY_FACTOR) * -position + transVelocity);
            } else if (position >= 0) {

                // The division by position only happens in this branch, where position is at least
                // 1, so it can never divide by zero.
                if (position >= 1) {
                    view.setTranslationY(0 - transVelocity * Math.min(position * 0.5f, 1f) - transVelocity / position - translationZ);
                } else {
                    view.setTranslationY(0 - transVelocity * Math.min(position * 0.5f, 1f) - transVelocity * position);
                }

            }

            // Cancels ViewPager's horizontal slide, so only the vertical translation remains
            // visible.
            view.setTranslationX(pageWidth * -position);

            // Pages below the current one shrink by a tenth per position. Position 1 gives a scale
            // of 0.9. Pages at or above the current one keep a scale of 1.
            float scaleFactor = 1 - translationZ;

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        }

    }
}
