// Stand-in for a Google Analytics tracker: send() adds the tracker's screen name to the hit and
// hands it to GoogleAnalytics to keep; nothing goes over the network.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (mScreenName != null) {
            sent.put("screen", mScreenName);
        }
        mAnalytics.record(sent);
    }
}
