package pt.android.fcporto.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener that ignores repeated clicks on the same view within a short interval, so a
 * double tap does not open a screen twice.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private static final long MINIMUM_INTERVAL_MS = 1000;

    /**
     * Weak keys, so the map does not keep views alive. Each view is timed on its own.
     */
    private final Map<View, Long> mLastClickMap = new WeakHashMap<>();

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = mLastClickMap.get(clickedView);
        // uptimeMillis does not jump when the wall clock is changed.
        long currentTimestamp = SystemClock.uptimeMillis();

        // Stored even for ignored clicks, so taps at 0, 800 and 1600 ms fire only the first.
        // Exactly 1000 ms apart is also ignored.
        mLastClickMap.put(clickedView, currentTimestamp);
        if (previousClickTimestamp == null || currentTimestamp - previousClickTimestamp > MINIMUM_INTERVAL_MS) {
            onDebouncedClick(clickedView);
        }
    }
}
