// Stand-in for Google Analytics (an outside service): trackers send nothing; every hit they are
// sent is kept here in order, for tests to read with getHits().
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mHits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** configResId names the tracker's XML configuration, which nothing reads here. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    void record(Map<String, String> hit) {
        synchronized (mHits) {
            mHits.add(hit);
        }
    }

    public List<Map<String, String>> getHits() {
        synchronized (mHits) {
            return new ArrayList<>(mHits);
        }
    }
}
