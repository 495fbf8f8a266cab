// Stand-in for Google Play services' ConnectionResult (not served for the support library); only the members this app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Only a missing sign-in can be resolved here: by picking an account. */
    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Stands in for the account picker: picks the account of the sign-in setting and hands the
     * activity RESULT_OK for requestCode (RESULT_CANCELED when the setting names no account).
     */
    public void startResolutionForResult(final Activity activity, final int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        String account = SignInSetting.chooseAccount(activity);
        final int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> deliverResult(activity, requestCode, resultCode));
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // The real method launches the resolution's PendingIntent and the system delivers the
            // result later; here the protected onActivityResult is invoked directly, with null
            // data.
            onActivityResult.invoke(activity, requestCode, resultCode, null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
