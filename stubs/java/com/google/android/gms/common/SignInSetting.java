// Stand-in plumbing for Google Play services' account sign-in (no such class in the library): the
// Google account on this "device" is the one named in the sign-in setting, stubs/social.properties.
package com.google.android.gms.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the Google profile of the sign-in setting (path: system property "stubs.social", else
 * stubs/social.properties) and remembers which account the user has picked.
 */
public final class SignInSetting {

    private static final String PREFS = "gms_sign_in_stand_in";
    private static final String ACCOUNT_KEY = "account";

    private SignInSetting() {
    }

    /** The value of a key of the setting, or null when the file or the key is missing. */
    public static String get(String key) {
        Properties properties = new Properties();
        String path = System.getProperty("stubs.social", "stubs/social.properties");
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        String value = properties.getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The account picker: picks the setting's account and remembers it; null when there is none. */
    public static String chooseAccount(Context context) {
        String account = get("google.account_name");
        if (account != null) {
            prefs(context).edit().putString(ACCOUNT_KEY, account).commit();
        }
        return account;
    }

    /** The account picked before, or null. */
    public static String getAccount(Context context) {
        return prefs(context).getString(ACCOUNT_KEY, null);
    }

    public static void clearAccount(Context context) {
        prefs(context).edit().remove(ACCOUNT_KEY).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
