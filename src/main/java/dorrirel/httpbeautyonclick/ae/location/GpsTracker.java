/*
 * Tracks the device location: the constructor registers one listener with each enabled provider
 * and seeds location with a last known fix. The listener then overwrites location on each update.
 * canGetLocation is decided only once, in the constructor.
 */
package dorrirel.httpbeautyonclick.ae.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/* Current device location from the GPS or network provider, kept fresh by location updates. */
public class GpsTracker {

    /**
     * Updates come at most once a minute (60 × 1000 ms) and only after a move of at least 10
     * metres.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE = 10;

    private final Context context;
    private Location location;
    private boolean canGetLocation = false;

    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location newLocation) {
            // Each update replaces the stored fix, from whichever provider sent it.
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GpsTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network. Both get the listener when both are enabled.
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        try {
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES,
                            MIN_DISTANCE_CHANGE, locationListener);
                    canGetLocation = true;
                    // Only the first enabled provider with a last known fix seeds location. For
                    // example, if GPS has a fix, the network provider's last fix is never read.
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            // location permission not granted
            canGetLocation = false;
        }
    }

    /**
     * False when no provider was enabled or a SecurityException was thrown, even if one provider
     * had registered first.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0.0 for both coordinates until a fix exists.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Enabling a provider there does not
                        // change this tracker, so a new instance is needed afterwards.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
