/*
 * Clips an ImageView's drawing to the oval inscribed in its padded content area. The path is
 * rebuilt on every size change and applied around the normal draw.
 */
package pt.fenvenor.viewsminimal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image clipped to a circle (an oval when the view is not square), as for
 * profile pictures.
 */
public class TPRoundedImageView extends ImageView {

    private final Path mClipPath = new Path();

    public TPRoundedImageView(Context context) {
        super(context);
    }

    public TPRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without reset, each resize would add another oval to the same path.
        mClipPath.reset();
        mClipPath.addOval(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom(),
                Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count lifts the clip, so what the view draws after onDraw is not
        // clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
