// Stand-in for the Facebook Android SDK 3's AsyncFacebookRunner (see Facebook.java); only the members this app calls.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the Graph path "me" with the signed-in profile as JSON, on a worker thread as the real
 * request does; other paths are not found.
 */
public class AsyncFacebookRunner {

    public interface RequestListener {

        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);
    }

    private static final String[] PROFILE_FIELDS = {
            "id", "name", "first_name", "last_name", "email", "gender" };

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /** params may name the wanted fields in "fields" (comma-separated); else all are given. */
    public void request(final String graphPath, final Bundle params,
            final RequestListener callback) {
        new Thread(() -> answer(graphPath, params, callback), "AsyncFacebookRunner").start();
    }

    private void answer(String graphPath, Bundle params, RequestListener callback) {
        Properties profile = facebook.getProfile();
        if (profile == null) {
            callback.onIOException(new IOException("An active access token must be used"), null);
            return;
        }
        if (!"me".equals(graphPath)) {
            callback.onFileNotFoundException(new FileNotFoundException(graphPath), null);
            return;
        }
        String fields = params != null ? params.getString("fields") : null;
        String[] wanted = fields != null ? fields.split(",") : PROFILE_FIELDS;
        JSONObject response = new JSONObject();
        try {
            for (String field : wanted) {
                String value = profile.getProperty("facebook." + field.trim());
                if (value != null) {
                    response.put(field.trim(), value.trim());
                }
            }
        } catch (JSONException e) {
            callback.onIOException(new IOException(e.toString()), null);
            return;
        }
        callback.onComplete(response.toString(), null);
    }
}
