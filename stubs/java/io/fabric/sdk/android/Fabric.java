// Stand-in for Fabric's Fabric (not on any registry); only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

/** Crash reporting is a service: the stand-in only lets the app's code run; it reports nothing. */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Ignores the context and kits and returns a new instance each call, unlike Fabric, which
     * starts the kits and keeps one singleton.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
