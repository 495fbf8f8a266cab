// Stand-in for Google Play services' Api (not served for the support library); only the members this app calls.
package com.google.android.gms.common.api;

/** Names an API a client is built with; O is the type of its options. */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
