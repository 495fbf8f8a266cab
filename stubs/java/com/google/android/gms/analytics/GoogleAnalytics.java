// Stand-in for Google Analytics' GoogleAnalytics (not served for the support library); only the members this app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/** Analytics is a service: the stand-in only lets the app's code run; it sends nothing. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId is ignored; the real library reads the tracker's settings from that XML.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
