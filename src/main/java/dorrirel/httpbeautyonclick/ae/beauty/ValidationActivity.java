/*
 * Confirms a phone number during sign-up and then registers the user. The sign-up details and the
 * expected code arrive as intent extras. Each time the screen resumes, it tries to turn the
 * current GPS position into a street address and stores the address and coordinates in the app's
 * shared preferences. When the typed code matches, a background task posts the details plus those
 * stored location values to the registration service. It then saves the returned profile as the
 * logged-in user, closes every screen in the shared activity stack and opens the main screen.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.location.GpsTracker;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidationActivity extends Activity {
    RelativeLayout layBack;
    RelativeLayout layFinish;
    LinearLayout layVerification;
    EditText validationEdit;
    /**
     * Expected code, read from the extra validation_number; it is 0 when the extra is absent.
     */
    public int validationCode;
    String name;
    String email;
    String password;
    String phone;
    String gender;
    boolean addressResolved = false;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView( R.layout.activity_validation);
        CommonUtils.activityStack.add( this);
        // getExtras() must be non-null, so this screen has to be started with the sign-up extras
        // attached.
        name = getIntent().getExtras().getString("name");
        email = getIntent().getExtras().getString("email");
        password = getIntent().getExtras().getString("password");
        gender = getIntent().getExtras().getString("gender");
        validationCode = getIntent().getIntExtra( "validation_number", 0);
        phone = getIntent().getExtras().getString("number");
        layFinish = (RelativeLayout)findViewById(R.id.lay_finish);
        validationEdit = (EditText)findViewById( R.id.validation_edit);
        layVerification = (LinearLayout)findViewById(R.id.lay_varification_code);
        layBack = (RelativeLayout)findViewById(R.id.lay_back);

        layBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layFinish.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboardFromEditText(ValidationActivity.this, validationEdit);
                // Compares as text after trimming the input, e.g. code 4821 matches " 4821 " but
                // not "04821".
                if (String.valueOf( validationCode).equals( validationEdit.getText().toString().trim() )) {
                    // Registration starts only after a match and only when online; otherwise no
                    // task runs.
                    if (CommonUtils.isNetworkAvailable( ValidationActivity.this )) {
                        new RegisterTask().execute();

                    } else {
                        CommonUtils.showNoNetworkDialog( ValidationActivity.this );
                    }
                } else {
                    validationEdit.setError( "validation code not match" );
                }
            }
        });

    }

    /**
     * Reads one position from GpsTracker and asks Geocoder for at most one address in English. The
     * first two address lines are joined as "line0, line1", e.g. "12 Main St" and "Dubai" give "12
     * Main St, Dubai"; an empty first line leaves " Dubai". Address, latitude and longitude are
     * written together only when an address was found, so an empty result or an IOException leaves
     * any previously stored values untouched.
     */
    public void resolveAddress() {
        GpsTracker gpsTracker = new GpsTracker(ValidationActivity.this);
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            String lat = String.valueOf(latitude);
            String lng = String.valueOf(longitude);
            Geocoder gcd = new Geocoder(this, new Locale("en"));
            List<Address> addresses;
            String fullAddress = "";
            try {
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size()!=0) {
                    String Area = addresses.get(0).getAddressLine(0);
                    String subArea = addresses.get(0).getAddressLine(1);
                    String zip = addresses.get(0).getPostalCode();
                    fullAddress = "";
                    if (!TextUtils.isEmpty(Area)) {
                        fullAddress = fullAddress.concat(Area + ",");
                    }
                    if (!TextUtils.isEmpty(subArea)){
                        fullAddress = fullAddress.concat(" " + subArea);
                    }

                    // Written to the preferences file named after the app, the same file
                    // RegisterTask later reads lat, long and loc from.
                    SharedPreferences.Editor editor = getSharedPreferences( getResources().getString( R.string.app_name) , MODE_PRIVATE).edit();
                    editor.putString( Constants.fullAddressKey, fullAddress);
                    editor.putString( Constants.latitudeKey , lat);
                    editor.putString( Constants.longitudeKey, lng);
                    editor.commit();
                    addressResolved = true;

                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {
            // Without a location, GpsTracker's settings alert is shown instead; nothing is stored.
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resolveAddress();
    }

    /**
     * Posts the registration form and handles the reply on the UI thread; its non-cancelable
     * dialog blocks input until onPostExecute dismisses it.
     */
    class RegisterTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        InputStream input = null;
        String result = "";

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ValidationActivity.this );
            progressDialog.setMessage( "Please Wait..." );
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable( false );
            progressDialog.show();
        }

        /**
         * Only a malformed URL is caught here; the result is whatever HttpHelper.post returns, and
         * a null result leads to the failure toast.
         */
        protected String doInBackground(Void... voids) {
            String response = null;
            try {
                HttpHelper httpHelper = new HttpHelper();
                List<NameValuePair> nameValuePairs =  new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair( "u_name", name ));
                nameValuePairs.add(new BasicNameValuePair( "u_email",  email));
                nameValuePairs.add(new BasicNameValuePair("u_pass", password ));
                nameValuePairs.add(new BasicNameValuePair( "u_phone",  phone));
                nameValuePairs.add(new BasicNameValuePair( "u_vcode", String.valueOf(validationCode) ));
                nameValuePairs.add(new BasicNameValuePair( "u_gender", gender ));
                // Same preferences file that resolveAddress writes to; the location fields fall
                // back to empty strings when nothing has been stored yet.
                SharedPreferences prefs = getSharedPreferences( getResources().getString( R.string.app_name) , MODE_PRIVATE);
                nameValuePairs.add(new BasicNameValuePair("lat", prefs.getString( Constants.latitudeKey, "")));
                nameValuePairs.add(new BasicNameValuePair("long", prefs.getString( Constants.longitudeKey, "")));
                nameValuePairs.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "")));

                response = httpHelper.post( new URL("http://app-backend.example/webservice/user_reg.php"), nameValuePairs );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject( response );
                    // Every listed key must be present; a missing one throws JSONException and
                    // shows the failure toast. Preferences stay unchanged in that case because the
                    // editor is only created and committed after all reads succeed.
                    JSONObject job = jsonObj.getJSONObject("My_Details");
                    String userId = job.getString( "id" );
                    String userLocation = job.getString( "location" );
                    String latitude = job.getString("latitude");
                    String longitude  = job.getString("longitude");
                    String profileImage = job.getString("image");
                    String finalName = job.getString("name");
                    String finalPhone = job.getString("phone");
                    String userGender = job.getString("gender");
                    String finalEmail = job.getString("email");
                    String redeemPoint = job.getString("redeem_point");
                    // The server's location values replace the ones geocoded on this device, while
                    // the stored password is the one entered locally during sign-up.
                    SharedPreferences.Editor editor = getSharedPreferences( getResources().getString( R.string.app_name) , MODE_PRIVATE).edit();

                    editor.putString( Constants.idKey, userId );
                    editor.putString(Constants.profileImageKey, profileImage);
                    editor.putString(Constants.nameKey, finalName);
                    editor.putString(Constants.passwordKey, password);
                    editor.putString( Constants.userGenderKey, userGender);
                    editor.putString( Constants.redeemPointKey, redeemPoint);
                    // Sets the logged-in flag in the same commit as the profile fields.
                    editor.putBoolean( Constants.isLoginKey, true );
                    editor.putString(Constants.latitudeKey, latitude);
                    editor.putString( Constants.longitudeKey, longitude );
                    editor.putString(Constants.fullAddressKey, userLocation);
                    editor.putString(Constants.phoneNumberKey, finalPhone);
                    editor.putString(Constants.emailKey, finalEmail);
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class );

                    // Close every open activity before showing the main screen
                    for( int i = 0; i < CommonUtils.activityStack.size(); i++) {
                        CommonUtils.activityStack.get( i).finish();
                    }
                    startActivity(intent);

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            // Dismissed on every path, success or failure.
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }
}
