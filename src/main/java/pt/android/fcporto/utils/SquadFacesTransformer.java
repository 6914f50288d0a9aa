/*
 * A ViewPager page transformer that keeps the centred page at full size. Neighbouring pages are
 * pulled toward the centre by two-thirds of the page width per unit of position, shrunk to at
 * least half size, and faded. The optional playerNumber child fades twice as fast as its page.
 */
package pt.android.fcporto.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import pt.android.fcporto.R;

public class SquadFacesTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1f;
    private static final float MIN_ALPHA = 0.5f;
    private static final float MAX_ALPHA = 1f;

    @Override
    public void transformPage(@NonNull View view, float position) {

        View playerNumberView = view.findViewById(R.id.playerNumber);

        if (position < 0){
            // Page scrolling out to the left
            view.setTranslationX(view.getWidth() * 2/3 * -position);

            // Clamps position to [-1, 0] and takes its absolute value. Pages further out behave
            // like a page exactly one step away.
            float normalizedPosition = Math.abs(position < -1 ? -1 : position);
            // scale = 1 - 0.5*n. For example, n = 0.5 gives 0.75 and n = 1 gives the floor of 0.5.
            float scale = Math.max(MIN_SCALE, MAX_SCALE - normalizedPosition * 0.5f);

            view.setScaleX(scale);
            view.setScaleY(scale);
            // Maps scale in [0.5, 1] linearly onto alpha in [0.5, 1]. Because the ranges match,
            // alpha equals scale, so n = 0.5 gives 0.75.
            view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) /
                    (MAX_SCALE - MIN_SCALE) * (MAX_ALPHA - MIN_ALPHA));

            // Works out to 1 - n: half visible at n = 0.5 and fully transparent one page away.
            if (playerNumberView != null)
                playerNumberView.setAlpha(MAX_ALPHA - normalizedPosition*2 * (MAX_ALPHA - MIN_ALPHA));

        } else if (position > 0){
            // Page scrolling out to the right
            view.setTranslationX(view.getWidth() * 2/3 * -position);

            // Mirror of the left-side clamp, limiting position to [0, 1].
            float normalizedPosition = Math.abs(Math.abs(position) > 1 ? 1 : position);
            float scale = Math.max(MIN_SCALE, MAX_SCALE - normalizedPosition * 0.5f);

            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) /
                    (MAX_SCALE - MIN_SCALE) * (MAX_ALPHA - MIN_ALPHA));

            if (playerNumberView != null)
                playerNumberView.setAlpha(MAX_ALPHA - normalizedPosition*2 * (MAX_ALPHA - MIN_ALPHA));
        } else{
            // This one is the selected one - strech it normally
            view.setTranslationX(0);
            // Resets every property the side branches change, so a recycled page does not keep an
            // earlier scale or fade.
            view.setScaleX(MAX_SCALE);
            view.setScaleY(MAX_SCALE);
            view.setAlpha(MAX_ALPHA);

            if (playerNumberView != null)
                playerNumberView.setAlpha(MAX_ALPHA);
        }
    }
}
