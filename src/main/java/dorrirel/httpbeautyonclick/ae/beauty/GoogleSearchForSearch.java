/*
 * Lets the user pick a place from Places autocomplete and hands it back to the caller through
 * shared preferences rather than intent extras. Typing feeds predictions from
 * PlaceAutocompleteAdapter, and the text watcher keeps the field's text in query. Choosing a
 * prediction looks the place up by id asynchronously. The callback stores latitude, longitude and
 * query under the search keys, sets RESULT_OK and finishes. A receiver for notification broadcasts
 * shows the pushed message in a dialog and closes the screen.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.adapter.PlaceAutocompleteAdapter;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GoogleSearchForSearch extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * enableAutoManage ties connecting and disconnecting to this activity's lifecycle. Connection
     * failures go to onConnectionFailed, which does nothing.
     */
    public GoogleApiClient apiClient;

    /**
     * Passed to the adapter as the area predictions are biased towards. The null filter argument
     * places no restriction on prediction type.
     */
    private static final LatLngBounds SYDNEY_BOUNDS = new LatLngBounds(new LatLng(
            -34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    PlaceAutocompleteAdapter placesAdapter;

    AutoCompleteTextView searchInput;
RelativeLayout backButtonLayout;
    /**
     * lat and lon are filled only by the place callback. query follows the text field on every
     * edit.
     */
    String lat, lon,query;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    BroadcastReceiver messageReceiver = new MessageReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_google_search);



        prefs = getSharedPreferences(
                getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        CommonUtils.activityStack.add(this);

        IntentFilter messageFilter = new IntentFilter(
                "dorrirel.httpbeautyonclick.ae.beauty");
        // Registered once here and unregistered in onStop.
        registerReceiver(messageReceiver, messageFilter);


        apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this,
                0 /* clientId */, this).addApi(Places.GEO_DATA_API).build();

        searchInput = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);

        backButtonLayout = (RelativeLayout) findViewById(R.id.lay_back);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before finishing. Leaving this way sets no result, so the
                // caller sees RESULT_CANCELED.
                CommonUtils.hideKeyboardFromEditText(GoogleSearchForSearch.this, searchInput);

                finish();
            }
        });


        placesAdapter = new PlaceAutocompleteAdapter(this, apiClient,
                SYDNEY_BOUNDS, null);
        searchInput.setAdapter(placesAdapter);
        searchInput.setOnItemClickListener(itemClickListener);


        searchInput.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {

                // AutoCompleteTextView replaces its text with the chosen item before calling the
                // item listener. query therefore holds that text when the place is saved.
                query = searchInput.getText().toString();  // get the text typed in Edittext.
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        Constants.locationScreenOpened = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            final AutocompletePrediction item = placesAdapter
                    .getPrediction(position);
            final String placeId = item.getPlaceId();
            item.getPrimaryText(null);

            // The lookup is asynchronous, and the result arrives in placeResultCallback.
            Places.GeoDataApi.getPlaceById(
                    apiClient, placeId).setResultCallback(placeResultCallback);
        }
    };


    private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // Do not process if the callback is not success.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }


            // Only the first place is used. Its coordinates are copied into strings before
            // release, because buffer entries must not be read after the buffer is released.
            Place place = places.get(0);

            lat = String.valueOf(place.getLatLng().latitude);
            lon = String.valueOf(place.getLatLng().longitude);

            places.release();


            // This is the same file the prefs field reads, opened with a fresh editor.
            SharedPreferences.Editor editor = getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();

            editor.putString(Constants.searchLatitudeKey, lat);

            editor.putString(Constants.searchLongitudeKey, lon);
            editor.putString(Constants.searchAddressKey, query);
            // commit is synchronous, so the values are saved before the caller receives the
            // result.
            editor.commit();

            CommonUtils.hideKeyboardFromEditText(GoogleSearchForSearch.this,searchInput);

            // RESULT_OK is set only on this success path. The caller should read the search keys
            // from preferences only after receiving it.
            GoogleSearchForSearch.this.setResult(RESULT_OK);
            GoogleSearchForSearch.this.finish();
        }
    };



    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String action = intent.getAction();
            if (action.equals("dorrirel.httpbeautyonclick.ae.beauty")) {
                String message = intent.getExtras().getString("message");

                // Marks that the user arrived through a notification before the dialog appears.
                prefsEditor.putBoolean(Constants.isFromNotyKey, true);
                prefsEditor.commit();

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        context);
                builder.setMessage(
                        message + " \nCheck notifications for more details.")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();

                                        // Confirming closes this screen, returning to the caller
                                        // without a result.
                                        finish();
                                    }
                                });

                builder.show();

            }

        }
    }
    @Override
    public void onStop() {
        super.onStop();

        try {
            // Guards against the exception unregisterReceiver throws when the receiver is not
            // registered.
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            // Not Registered
        }
    }

}
