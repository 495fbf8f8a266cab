// Stand-in for Google Play services' Result (not served for the support library); only the members this app calls.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
