// Stand-in for the GCM client library's GCMRegistrar (not on any registry); only the members this app calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push is a service: registering makes a fresh registration id, keeps it, and delivers it the way
 * the push service does, as a REGISTRATION broadcast to the app's own receiver.
 */
public final class GCMRegistrar {

    private static final String PREFS = "gcm_stand_in";
    private static final String REGISTRATION_ID_KEY = "registration_id";

    private GCMRegistrar() {
    }

    /** The registration id kept by register, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        // The real registrar also returns "" and clears the kept id when the app's version has
        // changed since it registered; this stub never does.
        return prefs(context).getString(REGISTRATION_ID_KEY, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString(REGISTRATION_ID_KEY, registrationId).commit();

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
