package pt.android.fcporto.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager transform for the feed's match cards: side cards shrink a little and fade.
 */
public class FeedMatchesHeaderTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        // 0 for the selected card, 1 for a card one page (or more) away.
        float offset = Math.min(1f, Math.abs(position));
        // E.g. position 0.5 gives scale 0.95 and alpha 0.75; at distance 1 or more, 0.9 and 0.5.
        float scale = 1f - offset * (1f - MIN_SCALE);

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1f - offset * (1f - MIN_ALPHA));
    }
}
