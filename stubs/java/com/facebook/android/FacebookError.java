// Stand-in for the Facebook Android SDK 3's FacebookError (see Facebook.java); only the members this app calls.
package com.facebook.android;

/** An error handed to a DialogListener; the stand-in reports none. */
public class FacebookError extends RuntimeException {
}
