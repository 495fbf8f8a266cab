// Stand-in for Google Play services' PendingResult (not served for the support library); only the members this app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/** A result that the stand-ins have already computed; callbacks get it on the main looper. */
public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns the held result at once, while Play services' await blocks until the result arrives
     * or the timeout ends.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
