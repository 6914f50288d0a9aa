/*
 * Holds a panorama bitmap and a horizontal pan offset. Drags change the offset only while the view
 * is resumed and has a bitmap. Each draw scales the bitmap to the view's height, wraps the offset
 * into one picture width and tiles copies across the view. initialize, onResume and destroy each
 * request a redraw.
 */
package pt.android.fcporto.utils.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a panorama bitmap at the view's height and lets the user drag it sideways; the picture
 * wraps around, as a 360 degree panorama does. It pans only while resumed.
 */
public class MonoscopicView extends View {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mPanorama;
    private boolean mResumed;
    /**
     * Pan in view pixels with no bounds, growing as the finger moves left; onDraw wraps it.
     */
    private float mOffsetX;
    private float mLastTouchX;

    public MonoscopicView(Context context) {
        this(context, null);
    }

    public MonoscopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Bitmap panorama) {
        mPanorama = panorama;
        mOffsetX = 0;
        invalidate();
    }

    public void onResume() {
        mResumed = true;
        invalidate();
    }

    public void onPause() {
        mResumed = false;
    }

    /**
     * Drops the bitmap; the view draws nothing afterwards.
     */
    public void destroy() {
        mResumed = false;
        mPanorama = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paused or empty, touches get the default View handling.
        if (!mResumed || mPanorama == null) return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes sure the later move events of this gesture arrive.
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left (x falls) raises the offset, which shifts the picture
                // left.
                mOffsetX += mLastTouchX - event.getX();
                mLastTouchX = event.getX();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 0, scaledWidth would be 0 and the tiling loop would never advance.
        if (mPanorama == null || getHeight() == 0) return;

        float scale = (float) getHeight() / mPanorama.getHeight();
        float scaledWidth = mPanorama.getWidth() * scale;
        // The result always lies in (-scaledWidth, 0], even for a negative offset. Example with
        // scaledWidth 1000: an offset of -250 gives -750, and an offset of 1250 gives -250.
        float start = -(((mOffsetX % scaledWidth) + scaledWidth) % scaledWidth);

        for (float x = start; x < getWidth(); x += scaledWidth) {
            // setScale resets the matrix, so every tile starts from a clean transform.
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(x, 0);
            canvas.drawBitmap(mPanorama, mMatrix, mPaint);
        }
    }
}
