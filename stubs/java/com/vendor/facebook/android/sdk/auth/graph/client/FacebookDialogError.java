// Stand-in for the Facebook login library's FacebookDialogError (not on any registry); only the members this app calls.
package com.vendor.facebook.android.sdk.auth.graph.client;

/** An error handed to a FacebookLoginCallback; the stand-in reports none. */
public class FacebookDialogError extends Exception {
}
