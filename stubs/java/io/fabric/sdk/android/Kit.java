// Stand-in for Fabric's Kit (not on any registry); only the members this app calls.
package io.fabric.sdk.android;

/** A kit that Fabric.with starts; the stand-ins do nothing. */
public abstract class Kit {
}
