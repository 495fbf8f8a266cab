// Stand-in for the Facebook Android SDK 3's Facebook class (com.facebook.android), a sign-in service; only the members
// this app calls. The served SDK 3.23.1 signs in through a login screen that cannot finish here, and its classes clash
// with facebook-core 4.42, which the app also uses.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Sign-in is a service: the user who signs in is the Facebook profile of the sign-in setting, a
 * properties file (system property "stubs.social", else stubs/social.properties) with the keys
 * facebook.id, facebook.name, facebook.first_name, facebook.last_name, facebook.email and
 * facebook.gender. Without a setting (or its facebook.id) the user cancels.
 */
public class Facebook {

    public interface DialogListener {

        void onComplete(Bundle values);

        void onCancel();

        void onFacebookError(FacebookError error);

        void onError(DialogError error);
    }

    private final String appId;
    private String accessToken;
    private Properties profile;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        // Any token counts as valid for good; the real SDK also treats the session as invalid once
        // its expiry time has passed.
        return accessToken != null;
    }

    /** Signs in with the setting's profile; the callback runs on the main looper. */
    public void authorize(Activity activity, String[] permissions,
            final DialogListener callback) {
        final Properties setting = loadSetting();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (setting == null || setting.getProperty("facebook.id") == null) {
                callback.onCancel();
                return;
            }
            profile = setting;
            // The token is made up on the device and no server knows it, unlike the real SDK,
            // whose token comes from Facebook.
            accessToken = appId + "|" + UUID.randomUUID();
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            callback.onComplete(values);
        });
    }

    /** The stand-in opens no login screen, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** The signed-in profile, or null before authorize has completed. */
    Properties getProfile() {
        return profile;
    }

    private static Properties loadSetting() {
        String path = System.getProperty("stubs.social", "stubs/social.properties");
        Properties setting = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            setting.load(in);
        } catch (IOException e) {
            return null;
        }
        return setting;
    }
}
