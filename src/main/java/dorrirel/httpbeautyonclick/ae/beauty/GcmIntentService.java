/*
 * Receives push messages through the GCM client library, registered under the sender id from
 * Constants. Each message becomes a status-bar notification plus an in-app broadcast. Registration
 * stores the id in the preferences file named after the app. showNotification reads the login flag
 * from that same file, so nothing is shown or broadcast while the flag is unset. The broadcast
 * action matches the filter that the map and search screens register, which lets an open screen
 * show the message in a dialog.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class GcmIntentService extends com.google.android.gcm.GCMBaseIntentService  {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public GcmIntentService() {
        // The base class needs the sender id to know which sender to register the device with.
        super(Constants.gcmSenderId);
    }

    @Override
    public void onMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging
                .getInstance(this);

        // All three recognised types lead to a notification. Any other message type is ignored
        // apart from completing the wakeful intent.
        String messageType = gcm.getMessageType(intent);

        if ("send_error".equals(messageType)) {
            showNotification(extras);
        } else if ("deleted_messages".equals(messageType)) {
            showNotification(extras);
        } else if ("gcm".equals(messageType)) {
            showNotification(extras);
            Log.i("GCMBaseIntentService", "Received: " + extras.toString());
        }

        // Reached for every message type, so the wakeful intent is always completed whatever the
        // branch.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
    }

    public void showNotification(Bundle extras) {
        prefs = getSharedPreferences(
                getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The flag defaults to false, so a missing key suppresses both the notification and the
        // broadcast.
        if (prefs.getBoolean(Constants.isLoginKey, false)) {
            // Bundle.getString returns null when the key is absent, and the notification text and
            // broadcast extra are then null.
            String message = extras.getString("message");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "gcm");
            // NEW_TASK together with CLEAR_TASK means a tap discards the existing task and starts
            // MainActivity fresh. The "from" extra tells MainActivity it was opened from a
            // notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The fixed request code 0 with FLAG_UPDATE_CURRENT means every notification reuses
            // one pending intent and only refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Glam Planner")
                    .setContentText(message);
            mBuilder.setContentIntent(contentIntent);
            // The constant id 1 makes each new message replace the previous notification instead
            // of stacking.
            mNotificationManager.notify(1, mBuilder.build());

            Intent broadcast = new Intent("dorrirel.httpbeautyonclick.ae.beauty");
            broadcast.putExtra("message", message);
            sendBroadcast(broadcast);
        }
    }


    @Override
    protected void onRegistered(Context context, String regId) {
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // commit writes synchronously, so the id is on disk before this callback returns.
        prefsEditor.putString(Constants.registrationIdKey, regId);
        prefsEditor.commit();
        Log.i("GCMBaseIntentService", "Device registered: regId = " + regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i("GCMBaseIntentService", "Device unregistered");
    }

}
