package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.SpinnerFlagAdapter;
import dorrirel.httpbeautyonclick.ae.location.GpsTracker;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click listener for every tappable view and the Google client's
 * connection callbacks, so all of those events arrive on this one object.
 */
public class SignUpActivity extends Activity implements OnClickListener, ConnectionCallbacks, OnConnectionFailedListener {
    /**
     * Created when the activity is constructed. onCreate wraps it in graphRequest, and
     * onActivityResult forwards every non-Google result to it so the login dialog can complete.
     */
    private Facebook facebookLogin = new Facebook(Constants.facebookAppId);
    private AsyncFacebookRunner graphRequest;
    EditText nameEdit, emailEdit, passwordEdit, confirmEdit,mobileEdit;
    TextView acceptText, termsText;
    RelativeLayout backLayout, signUpLayout;
    Button googleButton, facebookButton;
    CheckBox termsCheck;
    /**
     * Shared loading dialog used by both social sign-up tasks, built in onCreate and driven only
     * through showLoading and hideLoading.
     */
    ProgressDialog progressDialog;
    GpsTracker locationHelper;
    /**
     * latitude and longitude are set by detectLocation as String.valueOf of the GPS doubles.
     * address stays null until a geocoder hit, and a null or empty address makes both sign-up
     * tasks fall back to the stored preferences.
     */
    String latitude, longitude, addressLine1, addressLine2, postalCode, address;
    /**
     * Filled by fetchFacebookProfile's callback and read only by FbSignUpTask. fbGender may be
     * empty because it is read with optString.
     */
    String fbName, fbId, fbGender, fbFirstName, fbLastName, fbPictureUrl, fbEmail;
    Spinner countrySpinner;
    /**
     * Dialing prefixes shown by countrySpinner. The selected string is put in front of the typed
     * number, so "+971" and "501234567" give "+971501234567".
     */
    List<String> countryCodes;
    /**
     * countryCode and fullPhone are set in onEmailChecked. smsUrl is assembled there and read
     * later by SmsSendTask on its worker thread, so it must be set before that task executes.
     */
    String countryCode,fullPhone,smsUrl;

    /**
     * Regex expression for validating email address string. Email address
     * should be string before ‘@’ symbol followed by a ‘.’ and ending with
     * string
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /* Whether the current location has been found and stored. */
    boolean locationFound = false;

    /* Indicate whether the activity is resolving error dialog. */
    boolean isResolving;
    /**
     * Used to store the error code most recently returned by
     * {@code Googleplus- onConnectionFailed}.
     */
    ConnectionResult connectionResult;

    /**
     * Checks the form in a fixed order and stops at the first failure, marking that field or
     * showing a toast. EmailCheckTask starts only when every check passes: name, email format,
     * mobile, both passwords of six or more characters, their equality and the terms box. Example:
     * "abc123" against "abc124" passes both length checks, fails equality, and both fields are
     * cleared.
     */
    private void validateAndSignUp() {
        /* Clear focus and hide the keyboard from view. */
        CommonUtils.hideKeyboardFromEditText(this, nameEdit);
        CommonUtils.hideKeyboardFromEditText(this, emailEdit);
        CommonUtils.hideKeyboardFromEditText(this, passwordEdit);
        CommonUtils.hideKeyboardFromEditText(this, confirmEdit);
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameEdit.setError("Please fill it");

        } else if (TextUtils.isEmpty(emailEdit.getText().toString())) {
            emailEdit.setError("Please fill it");

        } else if (!emailEdit.getText().toString().matches(emailPattern)) {
            emailEdit.setError("Please Enter Valid Email Address");
            emailEdit.requestFocus();
        }
        else if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            mobileEdit.setError("Please Enter Mobile No");
            mobileEdit.requestFocus();
        }
        else if (passwordEdit.getText().length() < 6) {
            passwordEdit.setError("Please enter 6 digit password");

        } else if (confirmEdit.getText().length() < 6) {
            confirmEdit.setError("Please enter 6 digit password");

        } else if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
            // Both fields are emptied so the user must retype them, and focus returns to the
            // first.
            Toast.makeText(this, "Password does not match", Toast.LENGTH_LONG).show();
            passwordEdit.setText("");
            confirmEdit.setText("");
            passwordEdit.requestFocus();

        } else if (!termsCheck.isChecked()) {
            Toast.makeText(this, "Check Terms and Condition", Toast.LENGTH_LONG).show();

        } else {
            // The rest of the flow (email lookup, SMS, ValidationActivity) runs asynchronously, so
            // this method returns at once.
            new EmailCheckTask().execute();
        }
    }

    /* Starts with facebook sdk's authorization popup. */
    private void loginWithFacebook() {
        /*
         * If token has been retrieved. proceed to get facebook user profile
         * else request to login for the permissions.
         */
        if (facebookLogin.isSessionValid()) {
            /* already have valid permission, proceed with user profile. */
            fetchFacebookProfile();
        } else {
            // Only onComplete continues the flow. Cancel and errors are just logged and leave the
            // screen as it was. The dialog's outcome reaches the SDK through authorizeCallback in
            // onActivityResult.
            facebookLogin.authorize(this, new String[]{"email", "public_profile"}, new DialogListener() {

                @Override
                public void onComplete(Bundle paramBundle) {
                    fetchFacebookProfile();
                }

                @Override
                public void onCancel() {
                    Log.v("fberror", "fberor=oncancel");

                }

                @Override
                public void onError(DialogError paramException) {
                    Log.v("fberror", "fberor=" + paramException.toString());

                }

                @Override
                public void onFacebookError(FacebookError paramException) {
                    Log.v("fberror", "fberor=" + paramException.toString());

                }
            });
        }
    }

    /**
     * Asks the Graph API for the current user's "me" node with an explicit field list, parses the
     * reply and starts FbSignUpTask. The request is asynchronous, so none of the fb fields are
     * ready when this method returns.
     */
    private void fetchFacebookProfile() {
        Bundle fields = new Bundle();
        // Only the listed fields are returned. email must be among them because getString below
        // throws when it is absent.
        fields.putString("fields", "id,name,first_name,last_name,email,gender");
        graphRequest.request("me", fields, new RequestListener() {

            @Override
            public void onComplete(String jsonProfile, Object arg1) {
                Log.d("Profile", jsonProfile);
                try {
                    JSONObject profile = new JSONObject(jsonProfile);
                    // getString throws JSONException for any missing key, for example when email
                    // access was declined. That exception lands in the catch and silently abandons
                    // the sign-up. Only gender is optional.
                    fbName = profile.getString("name");
                    fbId = profile.getString("id");
                    fbFirstName = profile.getString("first_name");
                    fbLastName = profile.getString("last_name");
                    fbGender = profile.optString("gender");
                    fbEmail = profile.getString("email");
                    // The picture address is built from the id with a fixed 200 by 200 size rather
                    // than taken from the reply.
                    fbPictureUrl = "http://graph.facebook.com/" + fbId + "/picture?width=200&height=200";

                    // The listener is called on the runner's worker thread, so the task is started
                    // through runOnUiThread. This keeps onPreExecute and its loading dialog on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new FbSignUpTask().execute();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request failures end in these empty handlers with nothing logged or shown, so the
            // flow simply stops.
            @Override
            public void onFileNotFoundException(FileNotFoundException arg0, Object arg1) {

            }

            @Override
            public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
            }

            @Override
            public void onIOException(IOException arg0, Object arg1) {
            }
        });
    }

    private RadioGroup genderGroup;
    /**
     * Starts as lowercase "female" to match the pre-checked button. The listener replaces it with
     * capitalised values, and the value is sent to ValidationActivity as the gender extra.
     */
    private String gender = "female";

    /**
     * Any checked id other than button_male yields "Female". onCreate checks the default button
     * before this listener is attached, so that initial check does not change gender.
     */
    public void setupGenderListener() {
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_male) {
                    gender = "Male";
                } else {
                    gender = "Female";
                }
            }
        });
    }

    /**
     * Reconnects right away, so the outcome arrives again through onConnected or
     * onConnectionFailed.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * Runs after every successful connect, including the automatic one from onStart. A device with
     * an already chosen account therefore goes straight to fetchGooglePlusProfile and SignUpTask
     * without a button press.
     */
    @Override
    public void onConnected(Bundle arg0) {
        /*
         * Successfully connected (before requesting token) so clear any
         * intents that have queued
         */

        if (googleApiClient != null)
            if (!googleApiClient.isConnecting()) {
                // Clearing the flag stops later connection failures from opening the resolution
                // screen without a fresh button press.
                resolveOnConnect = false;
            }

       /* obtain google plus profile */
        fetchGooglePlusProfile();
    }

    /**
     * There are three outcomes. An unresolvable error shows the Play services error dialog. A
     * resolvable one is stored in connectionResult while no resolution is running. If the user has
     * already pressed the Google button, the stored failure is resolved at once.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        /*
         * Could not connect. If user has selected and error can be resolved,
         * store error and continue after the user clicked sign-in button.
         */

        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }
        // While a resolution activity is open, later failures are ignored, so the result being
        // resolved is not replaced midway.
        if (!isResolving) {
            connectionResult = result;
            if (resolveOnConnect) {
                resolveConnectionFailure();
            }
        }
    }

    /* Detect current location and store its address. */
    public void detectLocation() {
        // A new GpsTracker is built on every call, and onResume calls this method each time the
        // screen returns. When no location is available, the tracker's settings alert is shown and
        // the fields keep their previous values.
        locationHelper = new GpsTracker(SignUpActivity.this);
        if (locationHelper.canGetLocation()) {
            double lat = locationHelper.getLatitude();
            double lng = locationHelper.getLongitude();
            latitude = String.valueOf(lat);
            longitude = String.valueOf(lng);
            // The English locale fixes the language of the returned address lines.
            Geocoder gcd = new Geocoder(SignUpActivity.this, new Locale("en"));
            List<Address> addresses;
            try {
                // Only the best match is requested. An IOException from the geocoder leaves
                // address unchanged and locationFound false.
                addresses = gcd.getFromLocation(lat, lng, 1);
                if (addresses != null && addresses.size() != 0) {
                    addressLine1 = addresses.get(0).getAddressLine(0);
                    addressLine2 = addresses.get(0).getAddressLine(1);
                    postalCode = addresses.get(0).getPostalCode();

                    // The address joins the first line with a trailing comma and the second with a
                    // leading space, each only if non-empty. "Street 5" and "Dubai" give "Street
                    // 5, Dubai", a lone first line gives "Street 5,", and neither gives an empty
                    // string.
                    address = "";
                    if (!TextUtils.isEmpty(addressLine1)) {
                        address = address.concat(addressLine1 + ",");
                    }
                    if (!TextUtils.isEmpty(addressLine2)) {
                        address = address.concat(" " + addressLine2);
                    }

				/* Store fetched location to SharedPreferences. */
                    SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);
                    // The location keys are written here so the sign-up tasks can read them later
                    // even when address is empty in a future run. commit writes synchronously
                    // before locationFound is set.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(Constants.fullAddressKey, address);
                    editor.putString(Constants.latitudeKey, latitude);
                    editor.putString(Constants.longitudeKey, longitude);
                    editor.putBoolean("load", true);
                    editor.commit();
                    // locationFound tells both sign-up handlers not to overwrite these keys with
                    // the server's stored location.
                    locationFound = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            locationHelper.showSettingsAlert();
        }
    }

    /**
     * Filled by fetchGooglePlusProfile and read only by SignUpTask.
     */
    String googleImageUrl, displayName, accountEmail;

    /**
     * Reads the connected person and the account name, then starts SignUpTask. A null person only
     * shows a toast. Any exception, such as one from a missing image, is caught and printed, so no
     * sign-up starts.
     */
    void fetchGooglePlusProfile() {
        try {
            if (googleApiClient != null) {
                if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                    Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                    displayName = person.getDisplayName();
                    googleImageUrl = person.getImage().getUrl();
                    // The account name returned by AccountApi is sent as the sign-up email.
                    accountEmail = Plus.AccountApi.getAccountName(googleApiClient);
                    new SignUpTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the default account so a later connect asks for an account again, then reconnects the
     * client immediately. It does nothing unless the client is currently connected.
     */
    void disconnectGoogle() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(googleApiClient);
                googleApiClient.disconnect();
                googleApiClient.connect();
            }
        }
    }

    /**
     * Also revokes the app's access. The client is reconnected only when the revoke result
     * arrives. Nothing happens if the client is not connected at the moment of the call.
     */
    void signOutGoogle() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(googleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(Status status) {
                        googleApiClient.connect();
                    }
                });
            }
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    void resolveConnectionFailure() {

        /*
         * If the error can be resolved, start an activity and handle the final
         * result goes onActivityResult
         */

        if (connectionResult != null && connectionResult.hasResolution()) {
            // isResolving is set before the resolution activity starts so that onConnectionFailed
            // leaves connectionResult alone. Request code 0 equals REQUEST_CODE_RESOLVE_ERR, which
            // is how onActivityResult tells this result apart from Facebook's.
            try {
                isResolving = true;
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {

                // There was an error with the resolution intent. Try again.
                isResolving = false;
                // If the resolution intent cannot be sent, the flag is reset and a reconnect
                // produces a fresh failure to retry with.
                googleApiClient.connect();
            }
        }
    }

    /**
     * Runs on EmailCheckTask's worker thread and posts the typed email to the email-check
     * endpoint. It returns whatever HttpHelper.post returns, or null if the URL cannot be built.
     */
    public String checkEmailExists() {
        String result = null;
        HttpHelper httpHelper = new HttpHelper();
        URL emailCheckUrl;
		/* Build post parameters. */
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", emailEdit.getText().toString()));

        try {
            emailCheckUrl = new URL("http://salon-hub.example/webservice/check_email.php");
            result = httpHelper.post(emailCheckUrl, params);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the shared dialog only if it is not already up, so overlapping calls never stack it.
     * The custom layout is set after show(), replacing the dialog's own message view.
     */
    public void showLoading() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }

    /**
     * Dismissal is guarded the same way, so a call while nothing is showing does nothing.
     */
    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Built in onCreate. It stays null if building throws, and every use checks for that.
     */
    GoogleApiClient googleApiClient;
    /**
     * True once the user has pressed the Google button, meaning a resolvable failure should be
     * resolved at once instead of only stored.
     */
    boolean resolveOnConnect;

    /**
     * Does nothing while a connection attempt is in progress. Otherwise it records the intent to
     * sign in and resolves any stored failure. If none is stored yet, the next onConnectionFailed
     * resolves it because of the flag.
     */
    void requestGoogleSignIn() {
        if (googleApiClient != null)
            if (!googleApiClient.isConnecting()) {
                resolveOnConnect = true;
                resolveConnectionFailure();
            }
    }

    /**
     * Results with request code 0 come from the Google resolution. A cancelled one clears
     * resolveOnConnect so the failure is not reopened, and a reconnect follows either way. Every
     * other request code is handed to the Facebook SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            if (resultCode != RESULT_OK) {
                resolveOnConnect = false;
            }
            // Resetting isResolving lets the next onConnectionFailed store its result again.
            isResolving = false;
            if (googleApiClient != null)
                if (!googleApiClient.isConnecting()) {
                    googleApiClient.connect();
                }
        } else {
			/* Pass the result on to the facebook login manager. */
            facebookLogin.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                finish();
                break;
            case R.id.lay_signup:
                // The network is checked before validation, so without a connection no field
                // errors appear, only the no-network dialog.
                if (CommonUtils.isNetworkAvailable(SignUpActivity.this)) {
                    validateAndSignUp();
                } else {
                    CommonUtils.showNoNetworkDialog(SignUpActivity.this);
                }
                break;
            case R.id.google_button:
                requestGoogleSignIn();
                break;
            case R.id.facebook_button:
                loginWithFacebook();
                break;
            // Tapping the label flips the checkbox, so the terms can be accepted through the text
            // as well as the box.
            case R.id.text_accept:
                /* Toggle the checkbox for accepting terms. */
                if (termsCheck.isChecked())
                    termsCheck.setChecked(false);
                else termsCheck.setChecked(true);
                break;
            case R.id.text_termsText:
                startActivity(new Intent(SignUpActivity.this, TermsServiceActivity.class));
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the views and listeners, prepares the loading dialog and the Facebook runner,
        // fills the country spinner and builds the Google client. Connecting waits for onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Registering in activityStack lets a successful sign-up finish this screen together with
        // the other tracked ones.
        CommonUtils.activityStack.add(this);
        CommonUtils.trackScreen(this, "Register");

        // The SDK is initialised before the runner is built around facebookLogin, which already
        // exists from field initialisation.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        graphRequest = new AsyncFacebookRunner(facebookLogin);

        // Cancelling is disabled, so the dialog stays until hideLoading dismisses it.
        progressDialog = new ProgressDialog(SignUpActivity.this, R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        signUpLayout = (RelativeLayout) findViewById(R.id.lay_signup);

        confirmEdit = (EditText) findViewById(R.id.edit_confirm);
        passwordEdit = (EditText) findViewById(R.id.edit_pass);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        acceptText = (TextView) findViewById(R.id.text_accept);
        termsText = (TextView) findViewById(R.id.text_termsText);
        termsCheck = (CheckBox) findViewById(R.id.check_id);
        googleButton = (Button) findViewById(R.id.google_button);
        facebookButton = (Button) findViewById(R.id.facebook_button);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        countrySpinner=(Spinner) findViewById(R.id.code);
        mobileEdit = (EditText) findViewById(R.id.mobile_number);
        // Checking the default before setupGenderListener keeps the initial gender value
        // unchanged.
        genderGroup.check(R.id.female);

        setupGenderListener();
        backLayout.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
        acceptText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

        // Five fixed dialing prefixes in spinner order. The first is the spinner's initial
        // selection.
        countryCodes =  new ArrayList<String>();
        countryCodes.add("+971");
        countryCodes.add("+966");
        countryCodes.add("+973");
        countryCodes.add("+968");
        countryCodes.add("+965");
        // The cast holds because countryCodes is the ArrayList created just above.
        SpinnerFlagAdapter flagAdapter = new SpinnerFlagAdapter(getApplicationContext(),(ArrayList<String>) countryCodes);
        countrySpinner.setAdapter(flagAdapter);

        // A failure to build the client is swallowed. googleApiClient then stays null and the
        // Google button does nothing.
        try {
            googleApiClient = new GoogleApiClient.Builder(this).
                    addConnectionCallbacks(this).addOnConnectionFailedListener(
                            this).
                    addApi(Plus.API, Plus.PlusOptions.builder().build()).
                    addScope(Plus.SCOPE_PLUS_LOGIN).build();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location is refreshed every time the screen comes to the front, including the first time
        // after onCreate.
        detectLocation();
    }

    /* Request code used when resolving a Google connection failure. */
    private static final int REQUEST_CODE_RESOLVE_ERR = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here means onConnected or onConnectionFailed fires each time the screen
        // starts.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected. One still connecting is left alone.
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
    }

    /**
     * Posts the Google profile to the social sign-up endpoint. On a reply it stores the returned
     * profile and moves to MainActivity, with the shared loading dialog covering the request.
     */
    class SignUpTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestSignUp(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSignUpResponse(result);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        /**
         * Builds the form from the Google fields. The password is a fresh random UUID and the
         * phone is empty.
         */
        protected String requestSignUp(Void... params) {
            String result = null;
            HttpHelper httpHelper = new HttpHelper();
            URL signUpUrl = null;
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // regId is null when no device token was stored, and it is sent that way.
            String regId = prefs.getString(Constants.registrationIdKey, null);
			/* Build post parameters. */
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("u_name", displayName));
            nameValuePairs.add(new BasicNameValuePair("u_email", accountEmail));
            nameValuePairs.add(new BasicNameValuePair("u_pass", UUID.randomUUID().toString()));
            nameValuePairs.add(new BasicNameValuePair("u_phone", ""));
            nameValuePairs.add(new BasicNameValuePair("u_image", googleImageUrl));


            // If detectLocation produced no address in this run, the last stored location is sent
            // instead. The defaults are "0.0", "0.0" and the text "null" when nothing was ever
            // stored.
            if (TextUtils.isEmpty(address)) {
			/* Load location if any. */
                nameValuePairs.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("lon", prefs.getString(Constants.longitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "null")));
            } else {
			/* Load current location. */
                nameValuePairs.add(new BasicNameValuePair("lat", SignUpActivity.this.latitude));
                nameValuePairs.add(new BasicNameValuePair("lon", SignUpActivity.this.longitude));
                nameValuePairs.add(new BasicNameValuePair("loc", address));
            }

			/* Load regisration id. */
            nameValuePairs.add(new BasicNameValuePair("devicetoken", regId));
            try {
                signUpUrl = new URL("http://salon-hub.example/webservice/signup_fb.php");
                result = httpHelper.post(signUpUrl, nameValuePairs);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * These shadow the activity's own latitude and longitude inside the task and hold the
         * server's values.
         */
        JSONObject response;
        String location, latitude, longitude, image, name, phone, userType, userId,
                pin, emirate, profession, birthDate;

        /**
         * Expects a JSON object whose My_Details array holds profile objects. Each entry
         * overwrites the fields, so with several entries the last one is stored. With an empty
         * array the fields stay null and null values are written.
         */
        protected void handleSignUpResponse(String result) {
            if (result != null) {
                try {
					/* Convert response string to JSON Object. */
                    response = new JSONObject(result);
                    // getJSONArray throws if My_Details is missing. That skips everything below to
                    // the catch, but the dialog is still hidden afterwards.
                    Log.d("BADBOY VM", "json Value Get 123= " + response.getJSONArray("My_Details"));
				/*

				 * Get SharedPreferences in edit mode for storing user profile
				 * data.
				 */
                    SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

					/* Load user profile. */
                    JSONArray profileArray = response.getJSONArray("My_Details");
                    for (int i = 0; i < profileArray.length(); i++) {
                        JSONObject profile = profileArray.getJSONObject(i);
                        userId = profile.getString("id");
                        location = profile.getString("location");
                        latitude = profile.getString("latitude");
                        longitude = profile.getString("longitude");
                        image = profile.getString("image");
                        name = profile.getString("name");
                        phone = profile.getString("phone");
                        userType = profile.getString("user_type");
                        pin = profile.getString("pin");
                        emirate = profile.getString("emirate");
                        profession = profile.getString("profession");
                        birthDate = profile.getString("birth_date");
                        // opt returns null only for an absent key, so a category flag is written
                        // only when the server sends it. Otherwise any previously stored flag
                        // survives.
                        if (profile.opt("allow_category_Accessories") != null) {
                            editor.putString(Constants.allowJewelryKey,
                                    profile.getString("allow_category_Accessories"));
                        }
                        if (profile.opt("allow_category_Cosmetics") != null) {
                            editor.putString(Constants.allowCosmeticsKey,
                                    profile.getString("allow_category_Cosmetics"));
                        }
                        if (profile.opt("allow_category_Fashion") != null) {
                            editor.putString(Constants.allowFashionKey,
                                    profile.getString("allow_category_Fashion"));
                        }
                        if (profile.opt("allow_category_Beauty") != null) {
                            editor.putString(Constants.allowBeautyKey,
                                    profile.getString("allow_category_Beauty"));
                        }
                        if (profile.opt("allow_category_Aesthetic") != null) {
                            editor.putString(Constants.allowAestheticKey,
                                    profile.getString("allow_category_Aesthetic"));
                        }
                    }

                    editor.putString(Constants.idKey, userId);
                    editor.putString(Constants.profileImageKey, image);
                    editor.putString(Constants.nameKey, name);
                    editor.putString(Constants.passwordKey, "password");
                    editor.putBoolean(Constants.isLoginKey, true);
                    editor.putString(Constants.userTypeKey, userType);
                    editor.putString(Constants.userPinKey, pin);
                    editor.putString(Constants.emirateKey, emirate);
                    editor.putString(Constants.professionKey, profession);
                    editor.putString(Constants.birthDateKey, birthDate);
                    // The server's location is kept only when detectLocation did not store one, so
                    // a fresh device fix always wins.
                    if (!locationFound) {
                        editor.putString(Constants.latitudeKey, latitude);
                        editor.putString(Constants.longitudeKey, longitude);
                        editor.putString(Constants.fullAddressKey, location);
                    }
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Every tracked activity, this one included, is finished before MainActivity
                    // starts, so back navigation cannot return to the sign-up flow.
                    for (int i = 0; i < CommonUtils.activityStack.size(); i++) {
                        CommonUtils.activityStack.get(i).finish();
                    }
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result covers both a failed request and a URL that could not be built.
                Toast.makeText(getApplicationContext(), "Incorrect Username and Password", Toast.LENGTH_SHORT).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            // These run after every reply, successful or not, so the dialog always closes and the
            // Google default account is always cleared.
            hideLoading();
            disconnectGoogle();
            signOutGoogle();
        }

    }

    /**
     * Asks the server whether the typed email is taken. If it is free, the task generates a code,
     * builds the SMS request and starts SmsSendTask. It uses its own dialog, separate from the
     * activity's loading dialog.
     */
    class EmailCheckTask extends AsyncTask<Void, Void, String> {

        /**
         * Shadows the activity's progressDialog and belongs only to this task.
         */
        private ProgressDialog progressDialog;

        public EmailCheckTask() {
            progressDialog = new ProgressDialog(SignUpActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchEmailCheck(params);
        }

        @Override
        public void onPostExecute(String result) {
            onEmailChecked(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Email Validation data...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String fetchEmailCheck(Void... params) {
            return checkEmailExists();
        }

        /**
         * Reads the reply as a JSON array and looks only at its first element. Parse errors,
         * including an empty array, and null pointers are caught and printed with no message to
         * the user.
         */
        protected void onEmailChecked(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                if (result != null) {
                    JSONArray responseArray = new JSONArray(result);
                    JSONObject response = responseArray.getJSONObject(0);
                    // An id of "0" means the email is free. Any other id leads to the "already in
                    // use" toast.
                    if (response.getString("id").equals("0")) {
                        if (CommonUtils.isNetworkAvailable(SignUpActivity.this)) {

                            String phonenumber = mobileEdit.getText().toString();

                            // Spaces are replaced by %20 by hand because the text is placed
                            // straight into a query string.
                            String smsText="Your Salon Hub Verification Code is".replaceAll(" ","%20");

                            countryCode=countrySpinner.getSelectedItem().toString();
                            // fullPhone is the selected prefix followed by the typed digits:
                            // "+966" and "512345678" give "+966512345678".
                            fullPhone=countryCode+phonenumber;

                            try {
                                URLEncoder.encode("Your Salon Hub Verification Code is", "utf-8");
                            } catch (Exception e) {
                            }

                            if (mobileEdit.getText().toString().equals("")){
                                mobileEdit.setError("Enter your phone number");
                            }
                            else{
                            Random rnd = new SecureRandom();
                            // nextInt(1425) returns 0 to 1424, so the code lies between 2000 and
                            // 3424. It travels with SmsSendTask into the validation_number extra.
                            int verificationCode = 2000 + rnd.nextInt(1425);

                            Log.d("SELECTED", "SELECTED " + fullPhone + "");

                            // The code is appended directly after the message text. SmsSendTask
                            // reads this field rather than taking the address as a parameter.
                            smsUrl="http://sms.river-cloud.com/api/sendsms/plain?user=YOUR_SMS_USER&password=YOUR_SMS_PASSWORD&sender=Commercial&SMSText="+smsText+""+verificationCode+"&GSM="+fullPhone+"&DataCoding=0";
                            CommonUtils.hideKeyboardFromEditText(SignUpActivity.this, mobileEdit);
                            // The code and number are handed to the task so ValidationActivity
                            // receives exactly the values that were sent.
                            new SmsSendTask(verificationCode,fullPhone).execute(new Void[0]);
                            }


                        } else {
                            CommonUtils.showNoNetworkDialog(SignUpActivity.this);
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, "Email already in use", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SignUpActivity.this, "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Raw AsyncTask that posts smsUrl and then always opens ValidationActivity with the form data
     * and the expected code.
     */
    private class SmsSendTask extends AsyncTask{

        int validationCode;
        String phoneNumber;
        ProgressDialog sendDialog;

        /**
         * The code and full phone number are captured at creation, so later edits to the fields do
         * not change them.
         */
        private SmsSendTask(int code,String number) {
            this.validationCode=code;
            this.phoneNumber=number;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds only because execute is called with a Void array.
            return sendSmsRequest((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSmsSent((String)result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sendDialog=new ProgressDialog(SignUpActivity.this);
            sendDialog.setMessage("Sent validate...");
            sendDialog.setCancelable(false);
            sendDialog.setCanceledOnTouchOutside(false);
            sendDialog.show();
        }

        /**
         * Posts to the prepared smsUrl with no body and logs the reply. Protocol and IO errors are
         * ignored, and the method returns null whatever happens.
         */
        protected String sendSmsRequest(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(smsUrl);
            try {
                HttpResponse response=client.execute(post);
                String res=EntityUtils.toString(response.getEntity());
                Log.d("SEND_DATA", "SEND_DATA " + res + "");

            } catch (ClientProtocolException e1) {
            } catch (IOException e1) {
            }
            return null;
        }

        /**
         * The next screen opens whether or not the SMS was delivered. It receives the form values,
         * the chosen gender, the full phone number and the expected code, and the dialog is
         * dismissed after it is started.
         */
        protected void onSmsSent(String result) {
            Intent i = new Intent(getApplicationContext(),ValidationActivity.class);
            i.putExtra("validation_number",validationCode);
            i.putExtra("name",nameEdit.getText().toString());
            i.putExtra("email", emailEdit.getText().toString());
            i.putExtra("password", passwordEdit.getText().toString());
            i.putExtra("number",phoneNumber);
            i.putExtra("gender",gender);
            startActivity(i);
            if(sendDialog!=null){
                sendDialog.dismiss();
            }
        }
    }

    /**
     * Mirrors SignUpTask for the Facebook profile: same endpoint, same location fallback and same
     * reply handling. Unlike SignUpTask, it does not touch the Google client afterwards.
     */
    class FbSignUpTask extends AsyncTask<Void, Void, String> {
        JSONObject response;
        String location, latitude, longitude, image, name, phone, userType, userId,
                pin, emirate, profession, birthDate;

        @Override
        protected String doInBackground(Void... params) {
            return requestFbSignUp(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleFbSignUpResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Reads the fb fields, which are always set beforehand because fetchFacebookProfile's
         * callback is what starts this task.
         */
        protected String requestFbSignUp(Void... params) {
            String result = null;
            HttpHelper httpHelper = new HttpHelper();
            URL fbSignUpUrl = null;
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String regId = prefs.getString(Constants.registrationIdKey, null);
			/* Build post parameters. */
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("u_name", fbName));
            nameValuePairs.add(new BasicNameValuePair("u_email", fbEmail));
            nameValuePairs.add(new BasicNameValuePair("u_pass", UUID.randomUUID().toString()));
            nameValuePairs.add(new BasicNameValuePair("u_phone", ""));
            nameValuePairs.add(new BasicNameValuePair("u_image", fbPictureUrl));

            // The same fallback as SignUpTask applies: stored values, with "0.0" and "null"
            // defaults, whenever address is empty.
            if (TextUtils.isEmpty(address)) {
			/* Load location if any. */
                nameValuePairs.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("lon", prefs.getString(Constants.longitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "null")));
            } else {
			/* Load current location. */
                nameValuePairs.add(new BasicNameValuePair("lat", SignUpActivity.this.latitude));
                nameValuePairs.add(new BasicNameValuePair("lon", SignUpActivity.this.longitude));
                nameValuePairs.add(new BasicNameValuePair("loc", address));
            }

			/* Load regisration id. */
            nameValuePairs.add(new BasicNameValuePair("devicetoken", regId));
            try {
                fbSignUpUrl = new URL("http://salon-hub.example/webservice/signup_fb.php");
                result = httpHelper.post(fbSignUpUrl, nameValuePairs);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Handles the reply as SignUpTask does. The last My_Details entry wins, category flags are
         * written only when present, and the server location is kept only without a device fix.
         * Then all tracked activities are finished and MainActivity opens.
         */
        protected void handleFbSignUpResponse(String result) {

            if (result != null) {
                try {
					/* Convert response string to JSON Object. */
                    response = new JSONObject(result);
                    Log.d("BADBOY VM", "json Value Get 123= " + response.getJSONArray("My_Details"));
				/*

				 * Get SharedPreferences in edit mode for storing user profile
				 * data.
				 */
                    SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

					/* Load user profile. */
                    JSONArray profileArray = response.getJSONArray("My_Details");
                    for (int i = 0; i < profileArray.length(); i++) {
                        JSONObject profile = profileArray.getJSONObject(i);
                        userId = profile.getString("id");
                        location = profile.getString("location");
                        latitude = profile.getString("latitude");
                        longitude = profile.getString("longitude");
                        image = profile.getString("image");
                        name = profile.getString("name");
                        phone = profile.getString("phone");
                        userType = profile.getString("user_type");
                        pin = profile.getString("pin");
                        emirate = profile.getString("emirate");
                        profession = profile.getString("profession");
                        birthDate = profile.getString("birth_date");
                        if (profile.opt("allow_category_Accessories") != null) {
                            editor.putString(Constants.allowJewelryKey,
                                    profile.getString("allow_category_Accessories"));
                        }
                        if (profile.opt("allow_category_Cosmetics") != null) {
                            editor.putString(Constants.allowCosmeticsKey,
                                    profile.getString("allow_category_Cosmetics"));
                        }
                        if (profile.opt("allow_category_Fashion") != null) {
                            editor.putString(Constants.allowFashionKey,
                                    profile.getString("allow_category_Fashion"));
                        }
                        if (profile.opt("allow_category_Beauty") != null) {
                            editor.putString(Constants.allowBeautyKey,
                                    profile.getString("allow_category_Beauty"));
                        }
                        if (profile.opt("allow_category_Aesthetic") != null) {
                            editor.putString(Constants.allowAestheticKey,
                                    profile.getString("allow_category_Aesthetic"));
                        }
                    }

                    editor.putString(Constants.idKey, userId);
                    editor.putString(Constants.profileImageKey, image);
                    editor.putString(Constants.nameKey, name);
                    editor.putString(Constants.passwordKey, "password");
                    editor.putBoolean(Constants.isLoginKey, true);
                    editor.putString(Constants.userTypeKey, userType);
                    editor.putString(Constants.userPinKey, pin);
                    editor.putString(Constants.emirateKey, emirate);
                    editor.putString(Constants.professionKey, profession);
                    editor.putString(Constants.birthDateKey, birthDate);
                    if (!locationFound) {
                        editor.putString(Constants.latitudeKey, latitude);
                        editor.putString(Constants.longitudeKey, longitude);
                        editor.putString(Constants.fullAddressKey, location);
                    }
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    for (int i = 0; i < CommonUtils.activityStack.size(); i++) {
                        CommonUtils.activityStack.get(i).finish();
                    }
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null reply shows the same toast as the Google route.
                Toast.makeText(getApplicationContext(), "Incorrect Username and Password", Toast.LENGTH_SHORT).show();

                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            // The loading dialog is hidden on every path, including after a JSONException.
            hideLoading();
        }

    }

}
