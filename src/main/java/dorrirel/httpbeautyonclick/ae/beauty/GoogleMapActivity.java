/*
 * Shows a map with two markers, one at the position passed in the "lat"/"lon" string extras and
 * one at a company position kept in preferences, and draws a driving route between them. onCreate
 * parses the extras and starts asynchronous map loading. onMapReady clears the map, centres on the
 * passed position and calls drawRoute. drawRoute places the markers, fits the camera once the map
 * has loaded, and requests a Directions API URL. DownloadTask fetches the JSON off the UI thread
 * and chains to ParseRouteTask, which parses it with DirectionsParser and draws the polyline back
 * on the UI thread. A receiver for notification broadcasts shows a dialog and closes the screen.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.DirectionsParser;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoogleMapActivity extends android.support.v7.app.AppCompatActivity implements GoogleMap.OnMarkerClickListener,
       OnMapReadyCallback {



    Marker currentMarker;

    SupportMapFragment mapFragment;
    /**
     * Rebuilt from latitude and longitude on every clearMapAndLoadLatLng call.
     */
    LatLng destinationLatLng;

    LatLngBounds.Builder boundsBuilder;
    /**
     * Held in a field because the map-loaded callback reads it after drawRoute has returned.
     */
    CameraUpdate cameraUpdate;

    RelativeLayout backButtonLayout;

    /**
     * Parsed in onCreate. Double.valueOf throws if an extra is missing or not numeric.
     */
    Double latitude;
    Double longitude;


    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    BroadcastReceiver messageReceiver = new MessageReceiver();



    GoogleMap googleMap;

    private void initMap() {

        // The null check ensures the fragment is looked up and the async request issued only once
        // per activity instance.
        if (mapFragment == null) {

            try {
                mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);



                // onMapReady is delivered later on the main thread. If the fragment is missing
                // from the layout, the resulting NullPointerException is caught and turned into a
                // toast.
                mapFragment.getMapAsync(this);
            } catch (NullPointerException e) {
                Toast.makeText(this, "Confirm Network State!!!",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," +origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&mode=driving";

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    private void showCurrentLocation() {

        // Clearing first removes old markers and polylines, and the same call rebuilds
        // destinationLatLng, which the camera move and drawRoute below both need.
        clearMapAndLoadLatLng();

        // Centres on the passed position at zoom 12 immediately. The bounds-fitting move in
        // drawRoute replaces this view once the map finishes loading.
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(destinationLatLng,12.0f));

        drawRoute(destinationLatLng);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Either fine or coarse permission is enough. With neither granted nothing is drawn and
        // the map stays empty.
        if (ActivityCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                this,
                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // Keeps the device's own location dot hidden; only the two markers appear.
            this.googleMap.setMyLocationEnabled(false);

            if (googleMap == null) {
                Toast.makeText(GoogleMapActivity.this,
                                "Sorry! unable to  maps", Toast.LENGTH_SHORT)
                        .show();
            }

            showCurrentLocation();
        }

    }

    public void drawRoute(LatLng latLng) {

        // Removes the marker from any earlier call so only one passed-position marker stays on the
        // map.
        if (currentMarker != null) {
            currentMarker.remove();
        }

        googleMap.setOnMarkerClickListener(this);


        currentMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                .draggable(true)
                .title("")
                .snippet(" yourself located"));

        // Both company coordinates fall back to "25.0" when their keys are absent. A stored value
        // that is not numeric makes parseDouble throw.
        LatLng latLngCompanyLoc = new LatLng(Double.parseDouble(prefs.getString(Constants.latitudeKey,"25.0")), Double.parseDouble(prefs.getString(Constants.longitudeKey,"25.0")));
        Marker companyMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLngCompanyLoc)
                .draggable(true)
                .title("")
                .snippet(" yourself located"));

        // Hue 120 is green, which sets the company marker apart from the default red marker.
        companyMarker.setIcon((BitmapDescriptorFactory.defaultMarker(120.0f)));



        // On the first call index 0 is the passed position and index 1 is the company. Those two
        // entries become the route origin and destination below.
        points.add(latLng);
        points.add(latLngCompanyLoc);

        List<Marker> markers = new ArrayList<>();
        markers.add(companyMarker);
        markers.add(currentMarker);

        // Creating an instance of LatLngBounds.Builder class
        boundsBuilder = new LatLngBounds.Builder();

        // Add all the points to the BoundsBuilder
        for(Marker marker: markers){
            boundsBuilder.include(marker.getPosition());
        }

        // Creating an instance of CameraUpdate to move the camera to fit the markers on the maps screen
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.moveCamera(cameraUpdate);
            }
        });


        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        if(points.size()==1){
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0F));
        }else if(points.size()==2){
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0F));
        }



        // The route is requested only once both endpoints are present.
        if(points.size()>=2){
            LatLng origin = (LatLng) points.get(0);
            LatLng dest = (LatLng) points.get(1);

            // Getting URL to the Google Directions API
            String url = buildDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(new String[]{url});

        }


    }

    /**
     * Shared across drawRoute calls. Only entries 0 and 1 are read to build the route.
     */
    ArrayList points = new ArrayList();

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default click handling, which shows the info window and
        // centres the camera on the marker.
        return false;
    }
    public void clearMapAndLoadLatLng() {
        // Removes every marker and polyline, including the company marker and any drawn route.
        googleMap.clear();

        destinationLatLng = new LatLng(latitude, longitude);


    }

    /**
     * Raw AsyncTask, so its parameters and results are cast by hand. The URL arrives as a String[]
     * and the body leaves as a String.
     */
    private class DownloadTask extends AsyncTask {

        // Downloading data in non-ui thread
        @Override
        protected Object doInBackground(Object[] url) {
            String data = "";
            try {
                data = downloadUrl(((String[]) url)[0]);
            } catch (Exception e) {
                // Failures are only logged, so an empty string goes to the parse step, where
                // JSONObject rejects it and no route is drawn.
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the download
        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            String result = (String) obj;
            ParseRouteTask parseResultTask = new ParseRouteTask();
            // Start parsing the route in JSON format
            // Invokes the "doInBackground()" method of the class ParseRouteTask
            parseResultTask.execute(new String[]{result});
        }
    }

    /**
     * A class to parse the route response in a non-ui thread
     */
    private class ParseRouteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] jsonData) {

            // Stays null when parsing throws, and drawPolylines then returns without drawing.
            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jsonObject = new JSONObject(((String[]) jsonData)[0]);
                DirectionsParser parser = new DirectionsParser();

                // Each route is a list of points, and each point is a map whose "lat" and "lng"
                // values are decimal strings, as read in drawPolylines.
                routes = parser.parse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(Object result) {
            List<List<HashMap<String, String>>> routes = (List<List<HashMap<String, String>>>) result;
            drawPolylines(routes);
        }

        protected void drawPolylines(List<List<HashMap<String, String>>> routes) {
            // Reassigned for every route, so only the options built last are added. With zero
            // routes it stays null and nothing is drawn.
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // Nothing to draw when the response could not be parsed
            if (routes == null) {
                return;
            }

            for (int i = 0; i < routes.size(); i++) {

                ArrayList<LatLng> points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = routes.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // A point missing "lat" or "lng" gives null, which makes parseDouble throw.
                    double lat = Double.parseDouble(point.get("lat"));

                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                lineOptions.addAll(points);
                // Lines are 12 pixels wide, blue, and drawn as geodesic curves.
                lineOptions.width(12.0F);
                lineOptions.color(Color.BLUE);
                lineOptions.geodesic(true);
            }

            if (lineOptions != null) {
                googleMap.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Reads the whole response line by line and joins the lines without separators, which is
     * harmless for JSON. Errors inside the try are logged and yield an empty string.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        prefs = getSharedPreferences(
                getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Added to the shared activity stack held in CommonUtils.
        CommonUtils.activityStack.add(this);


        CommonUtils.trackScreen(GoogleMapActivity.this, "Company map");

        // Same action as the broadcast GcmIntentService sends, so a push arriving while this
        // screen exists reaches MessageReceiver.
        IntentFilter messageFilter = new IntentFilter(
                "dorrirel.httpbeautyonclick.ae.beauty");
        registerReceiver(messageReceiver, messageFilter);


        backButtonLayout = (RelativeLayout) findViewById(R.id.lay_back);
        latitude = Double.valueOf(getIntent().getExtras().getString("lat"));
        longitude = Double.valueOf(getIntent().getExtras().getString("lon"));

        initMap();

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Constants.locationScreenOpened = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws if the receiver is not registered. The catch keeps
            // onDestroy from failing in that case.
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            // Not Registered
        }
    }


    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String action = intent.getAction();
            if (action.equals("dorrirel.httpbeautyonclick.ae.beauty")) {
                String message = intent.getExtras().getString("message");

                // The flag is saved before the dialog is shown, so it is set even if the user
                // never taps OK.
                prefsEditor.putBoolean(Constants.isFromNotyKey, true);
                prefsEditor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage(
                        message + " \nCheck notifications for more details.")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();

                                        // Confirming closes this screen as well as the dialog.
                                        finish();
                                    }
                                });

                builder.show();

            }

        }
    }

}
