// Stand-in for the Facebook Android SDK 3's DialogError (see Facebook.java); only the members this app calls.
package com.facebook.android;

/** An error handed to a DialogListener; the stand-in reports none. */
public class DialogError extends Throwable {
}
