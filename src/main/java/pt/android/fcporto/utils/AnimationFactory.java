/*
 * Builds a two-half card flip for a ViewAnimator. flipTransition sets an out animation that turns
 * the current child from 0 to -90 degrees and an in animation that turns the next child from 90 to
 * 0, delayed so it starts when the first half ends, then calls showNext. FlipAnimation does the
 * turning by rotating a Camera around the Y axis and shifting the matrix so the view pivots on the
 * given centre.
 */
package pt.android.fcporto.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card-flip transitions between the children of a ViewAnimator (e.g. a ViewFlipper).
 */
public class AnimationFactory {

    public enum FlipDirection {
        RIGHT_LEFT
    }

    /**
     * Flips to the next child: the shown child turns away by 90 degrees, then the next one turns
     * in. Each half takes {@code duration} ms.
     */
    public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection dir, long duration) {
        // The centre comes from the animator's size at call time, so it must already be laid out;
        // at size 0 the pivot is the top-left corner.
        float centerX = viewAnimator.getWidth() / 2.0f;
        float centerY = viewAnimator.getHeight() / 2.0f;

        Animation outAnimation = new FlipAnimation(0, -90, centerX, centerY);
        outAnimation.setDuration(duration);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        // Keeps the old child edge-on at -90 degrees after its half ends, so it does not snap back
        // to flat before it is hidden.
        outAnimation.setFillAfter(true);

        Animation inAnimation = new FlipAnimation(90, 0, centerX, centerY);
        inAnimation.setDuration(duration);
        // Starting after duration ms runs the halves back to back: with 300 ms the old child turns
        // from 0 to 300 ms and the new one from 300 to 600 ms.
        inAnimation.setStartOffset(duration);
        inAnimation.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(outAnimation);
        viewAnimator.setInAnimation(inAnimation);
        viewAnimator.showNext();
    }

    /**
     * Rotates a view around its vertical axis.
     */
    private static class FlipAnimation extends Animation {

        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private Camera mCamera;

        FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // initialize runs before any applyTransformation call, so mCamera is always set when a
            // frame is drawn.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear between the two angles over the interpolated time: from 90 to 0, time 0.5
            // gives 45 degrees.
            float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
            Matrix matrix = t.getMatrix();

            // save and restore put the Camera back to no rotation after each frame, so each frame
            // applies only its own angle.
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // The Camera rotates about the origin; moving the centre to the origin first and back
            // afterwards makes the view turn about its middle.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
