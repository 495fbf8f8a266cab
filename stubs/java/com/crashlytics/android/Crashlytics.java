// Stand-in for Crashlytics (not on any registry); only the members this app calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Crash reporting is a service: this kit reports nothing. */
public class Crashlytics extends Kit {
}
