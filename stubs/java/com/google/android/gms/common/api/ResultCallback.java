// Stand-in for Google Play services' ResultCallback (not served for the support library); only the members this app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
