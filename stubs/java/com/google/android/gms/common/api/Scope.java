// Stand-in for Google Play services' Scope (not served for the support library); only the members this app calls.
package com.google.android.gms.common.api;

/** An OAuth scope; a client that asks for one needs a signed-in account to connect. */
public final class Scope {

    /**
     * No equals here, while Play services' Scope compares scopes by URI.
     */
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
