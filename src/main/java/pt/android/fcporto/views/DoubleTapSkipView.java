package pt.android.fcporto.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Invisible touch zone over a video: a double tap asks to skip and flashes the zone, a single tap
 * is passed on (to toggle the player controls). preview() flashes the zone to show where it is.
 */
public class DoubleTapSkipView extends View {

    private static final long FLASH_DURATION_MS = 600;

    private DoubleTapListener mListener;
    private final GestureDetector mGestureDetector;

    public DoubleTapSkipView(Context context) {
        this(context, null);
    }

    public DoubleTapSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in the layout is kept; otherwise the zone is white at alpha 0x40 of
        // 0xFF, about a quarter.
        if (getBackground() == null) {
            setBackgroundColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
        }
        // Starts fully transparent; the zone still takes touches while invisible.
        setAlpha(0f);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector's result for the down is this value, and true is what keeps the
                // later events of the gesture coming.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.singleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                preview();
                if (mListener != null) {
                    mListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(DoubleTapListener listener) {
        mListener = listener;
    }

    /**
     * Briefly shows the zone, then fades it out again.
     */
    public void preview() {
        // Cancelling a running fade lets a new flash restart from full alpha.
        animate().cancel();
        setAlpha(1f);
        animate().alpha(0f).setDuration(FLASH_DURATION_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface DoubleTapListener {
        void onDoubleTap();

        void singleTap();
    }
}
