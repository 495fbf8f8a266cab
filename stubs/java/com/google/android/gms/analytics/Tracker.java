// Stand-in for Google Analytics' Tracker (not served for the support library); only the members this app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Logs each hit instead of sending it. */
public final class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit on screen " + screenName + ": " + params);
    }
}
