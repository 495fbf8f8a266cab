/*
 * Final step of sign-up: compares the code the user types with the one passed in the launching
 * intent and, on a match, posts the registration form in a background task. Each resume reads a
 * GPS fix and a reverse-geocoded address into the shared preferences, and the task later sends
 * these as the location fields of the request. A successful response is parsed into the user's
 * profile and saved with the login flag set. Every activity in the shared stack is then finished
 * before MainActivity starts.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_ValidationActivity extends Activity {
    RelativeLayout backLayout,finishLayout;
    EditText validationEdit;
    String phone,gender,name,email,password;
    /**
     * Taken from the "validation_number" extra; getInt gives 0 when that extra is absent.
     */
    int validationCode;
    boolean locationFound=false;

    /**
     * Stores coordinates and address only when the geocoder returns at least one result. Without a
     * location fix it shows the settings prompt and saves nothing. Because it runs on every
     * resume, coming back from the settings screen tries again.
     */
    public void saveLocation(){
        String latitude ,longitude,fullAddress;
        GpsTracker gpsTracker = new GpsTracker(this);
        if(gpsTracker.canGetLocation()){
            double lat = gpsTracker.getLatitude();
            double lng = gpsTracker.getLongitude();
            latitude = String.valueOf(lat);
            longitude = String.valueOf(lng);
            Geocoder gcd = new Geocoder(Reg_ValidationActivity.this, new Locale("en"));
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(lat, lng, 1);
                if (!(addresses == null || addresses.size() == 0)) {
                    String addressLine1, addressLine2,postalCode;
                    addressLine1 = addresses.get(0).getAddressLine(0);
                    addressLine2 = addresses.get(0).getAddressLine(1);
                    postalCode = addresses.get(0).getPostalCode();
                    // Joins the first two address lines: "Line A" and "Line B" give "Line A, Line
                    // B", and a missing line drops its part.
                    fullAddress = "";
                    if (!TextUtils.isEmpty(addressLine1)) {
                        fullAddress = fullAddress.concat(addressLine1 + ",");
                    }
                    if (!TextUtils.isEmpty(addressLine2)) {
                        fullAddress = fullAddress.concat(" " + addressLine2);
                    }
                    SharedPreferences prefs = getSharedPreferences(
                            getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString(Constants.fullAddressKey,fullAddress);
                    prefsEditor.putString(Constants.latitudeKey, latitude);
                    prefsEditor.putString(Constants.longitudeKey, longitude);
                    prefsEditor.commit();
                    locationFound=true;
                }
            }catch (IOException ex) {
                ex.printStackTrace();
            }
        }else{
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_validation);
        CommonUtils.activityStack.add(this);
        // The launching intent must carry extras, since getExtras() is dereferenced for every
        // field.
        name=getIntent().getExtras().getString("name");
        email=getIntent().getExtras().getString("email");
        password=getIntent().getExtras().getString("password");
        phone=getIntent().getExtras().getString("number");
        gender=getIntent().getExtras().getString("gender");
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        finishLayout = (RelativeLayout) findViewById(R.id.lay_finish);
        validationEdit = (EditText) findViewById(R.id.validation_edit);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Reg_ValidationActivity.this.finish();
            }
        });
        validationCode=getIntent().getExtras().getInt("validation_number");
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboardFromEditText(Reg_ValidationActivity.this,validationEdit);
                // Compares the decimal text of the expected code with the trimmed input. For code
                // 4821, "4821 " matches but "04821" does not.
                if(String.valueOf(validationCode).equals(validationEdit.getText().toString().trim())){
                    // The request is started only on a match with the network available; otherwise
                    // a dialog is shown and nothing is sent.
                    if (!CommonUtils.isNetworkAvailable(Reg_ValidationActivity.this)) {
                        CommonUtils.showNoNetworkDialog(Reg_ValidationActivity.this);
                    } else {
                        new RegisterTask().execute();
                    }
                }else{
                    validationEdit.setError("validation code not match");
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
       // Runs before the user can press finish, so the location fields are usually stored by the
       // time RegisterTask reads them.
       saveLocation();
    }
    /**
     * Sends the POST off the main thread. onPreExecute shows a progress dialog that cannot be
     * cancelled and that handleResponse dismisses on every outcome, so the screen stays blocked
     * until the request ends.
     */
    class RegisterTask extends AsyncTask<Void, String, String> {
        InputStream responseStream = null;
        String statusText = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Reg_ValidationActivity.this);
            progressDialog.setMessage("Sent validate...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... param) {
            return submitRegistration(param);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        /**
         * Builds the form from this activity's fields plus the saved location. lat, long and loc
         * fall back to empty strings when saveLocation never stored a fix. Returns null for a
         * malformed URL, otherwise the value HttpHelper.post returns.
         */
        protected String submitRegistration(Void... params) {

            String response = null;

            HttpHelper httpService = new HttpHelper();

            List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
            urlParams.add(new BasicNameValuePair("u_name", name));
            urlParams.add(new BasicNameValuePair("u_email", email));
            urlParams.add(new BasicNameValuePair("u_pass", password));
            urlParams.add(new BasicNameValuePair("u_phone", phone));
            urlParams.add(new BasicNameValuePair("u_vcode",  String.valueOf(validationCode)));
            urlParams.add(new BasicNameValuePair("u_gender", gender));
            SharedPreferences prefs = getSharedPreferences(
                    getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);
            urlParams.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey,"")));
            urlParams.add(new BasicNameValuePair("long", prefs.getString(Constants.longitudeKey,"")));
            urlParams.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey,"")));
            try {

                response = httpService.post(new URL("http://shopapp.example/webservice/user_reg.php"), urlParams);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the main thread. The body must be JSON with a My_Details object that holds every
         * key read below. A missing key or malformed body throws JSONException, shows the failure
         * toast and saves nothing.
         */
        protected void handleResponse(String response) {

            if (response != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    JSONObject myDetailsObj = jsonObject.getJSONObject("My_Details");
                    String id = myDetailsObj.getString("id");
                    String location = myDetailsObj.getString("location");
                    String latitude = myDetailsObj.getString("latitude");
                    String longitude = myDetailsObj.getString("longitude");
                    String image = myDetailsObj.getString("image");
                    String username = myDetailsObj.getString("name");
                    String mobile_num = myDetailsObj.getString("phone");
                    String gender = myDetailsObj.getString("gender");
                    String email = myDetailsObj.getString("email");
                    String reward_pts = myDetailsObj.getString("redeem_point");

                    SharedPreferences prefs = getSharedPreferences(
                            getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);

                    // The server's location values overwrite those saved by saveLocation, and
                    // isLoginKey set to true makes SplashActivity open MainActivity on later
                    // launches.
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString(Constants.idKey, id);
                    prefsEditor.putString(Constants.profileImageKey, image);
                    prefsEditor.putString(Constants.nameKey, username);
                    prefsEditor.putString(Constants.passwordKey, password);
                    prefsEditor.putString(Constants.userGenderKey, gender);
                    prefsEditor.putString(Constants.redeemPointKey, reward_pts);
                    prefsEditor.putBoolean(Constants.isLoginKey, true);
                    prefsEditor.putString(Constants.latitudeKey,latitude);
                    prefsEditor.putString(Constants.longitudeKey, longitude);
                    prefsEditor.putString(Constants.fullAddressKey, location);
                    prefsEditor.putString(Constants.phoneNumberKey, mobile_num);
                    prefsEditor.putString(Constants.emailKey, email);

                    prefsEditor.commit();
                    Intent signupInt = new Intent(getApplicationContext(), MainActivity.class);
                    // Finishes every activity in the shared stack, including this one, so
                    // MainActivity starts with no earlier screens behind it; the intent is built
                    // from the application context.
                    for (int i = 0; i < CommonUtils.activityStack.size(); i++) {
                        CommonUtils.activityStack.get(i).finish();
                    }
                    startActivity(signupInt);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Login Failed!", Toast.LENGTH_LONG).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            // Reached after both the success and failure paths, so the dialog never stays up.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
