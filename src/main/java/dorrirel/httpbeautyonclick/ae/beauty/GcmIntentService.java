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

public class GcmIntentService extends com.google.android.a.a_2  {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public GcmIntentService() {
        super(Constants.gcmSenderId);
    }

    @Override
    public void a(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        com.google.android.gms.b.a_2 gcm = com.google.android.gms.b.a_2
                .a(this);

        String messageType = gcm.a(intent);

        if ("send_error".equals(messageType)) {
            showNotification(extras);
        } else if ("deleted_messages".equals(messageType)) {
            showNotification(extras);
        } else if ("gcm".equals(messageType)) {
            showNotification(extras);
            Log.i("GCMBaseIntentService", "Received: " + extras.toString());
        }

        GcmBroadcastReceiver.a(intent);
    }

    @Override
    protected void a(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
    }

    public void showNotification(Bundle extras) {
        prefs = getSharedPreferences(
                getResources().getString(R.string.app_name), 0);
        prefsEditor = prefs.edit();

        if (prefs.getBoolean(Constants.isLoginKey, false)) {
            String message = extras.getString("message");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "gcm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .b(Notification.DEFAULT_ALL).a(true)
                    .a(R.mipmap.ic_launcher).a("Glam Planner")
                    .b(message);
            mBuilder.a(contentIntent);
            mNotificationManager.notify(1, mBuilder.a());

            Intent intent1 = new Intent("dorrirel.httpbeautyonclick.ae.beauty");
            intent1.putExtra("message", message);
            sendBroadcast(intent1);
        }
    }


    @Override
    protected void b(Context context, String regId) {
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), 0);
        prefsEditor = prefs.edit();
        prefsEditor.putString(Constants.registrationIdKey, regId);
        prefsEditor.commit();
        Log.i("GCMBaseIntentService", "Device registered: regId = " + regId);
    }

    @Override
    protected void c(Context context, String regId) {
        Log.i("GCMBaseIntentService", "Device unregistered");
    }

}
