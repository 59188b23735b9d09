/*
 * Stand-in for Google Analytics (play-services-analytics, not usable with this build: every served
 * version needs AndroidX): hands out the app's trackers; the hits stay in the trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker configured by the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        // The resource is ignored here; the real tracker takes its settings from it.
        return new Tracker();
    }
}
