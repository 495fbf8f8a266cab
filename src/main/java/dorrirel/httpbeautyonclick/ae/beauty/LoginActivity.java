/*
 * Drives the sign-in screen through three routes that end the same way. Email login validates the
 * two fields and posts them in LoginTask. Facebook login fetches the profile and posts it in
 * FacebookSignUpTask. Google+ login fetches the profile once the API client connects and posts it
 * in SocialSignUpTask. Each task reads the "My_Details" array from the reply into the shared
 * preferences file named after app_name, then finishes every activity in CommonUtils.activityStack
 * and opens MainActivity. The tasks also read fields filled earlier: location from updateLocation
 * (run in onResume) and the GCM registration id saved in onCreate, so onCreate must have built the
 * dialog, preferences and API client first.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.location.GpsTracker;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own Google API callback target, so the button
 * handlers and the connection callbacks all share the Google+ fields declared below.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Required for google+ login Request a connection for communication with
	 * google services
	 */
	GoogleApiClient googleApiClient;

	/**
	 * Set to true only by startGooglePlusSignIn, so a failed connection is turned into a
	 * resolution dialog only after the Google button is tapped. It is cleared again when the
	 * client connects or the user backs out of the resolution, so the automatic connect in onStart
	 * shows no chooser on its own.
	 */
	boolean shouldResolve;

	/**
	 * Required while for google+ login
	 */
	ConnectionResult connectionResult;

	/**
	 * Required while for google+ login
	 */
	boolean isResolving;

	/**
	 * Required for Facebook SDK
	 */
	private AsyncFacebookRunner graphRequest;

	/**
	 * Required for Facebook SDK
	 */
	private Facebook loginManager = new Facebook(
			Constants.facebookAppId);

	/**
	 * Opened in onCreate on the file named by R.string.app_name, the same file the three tasks and
	 * updateLocation write to. prefsEditor is used only by initGcmToken.
	 */
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Read in onCreate from the keys "email" and "password". When both are non-empty, onResume
	 * fills the fields and logs in automatically.
	 */
	String savedEmail, savedPassword;
	RelativeLayout signUpLayout, loginLayout;
	EditText emailField, passwordField;
	String emailRegex = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	Button facebookButton, googleButton;
	TextView forgotPasswordView;
	/**
	 * Filled by the Facebook Graph callback in fetchFacebookProfile and read by
	 * FacebookSignUpTask, which is started only after they are set.
	 */
	String fullName, email, gender;
	String pictureUrl, facebookId, firstName, lastName;

	// Social Sign Up Variables
	String personName, accountName;

	/**
	 * personName, accountName and personImage are filled by fetchGooglePlusProfile just before
	 * SocialSignUpTask starts, which sends them as u_name, u_email and u_image.
	 */
	String personImage;

	// Location Variables
	GpsTracker gpsTracker;

	// Location Variables
	String latitude, longitude, fullAddress, addressLine1, addressLine2,
			postalCode;

	// Permission Required Variables
	int permissionRequestCode = 1;

	// Location Variables
	boolean locationFound = false;

	/**
	 * Created in onCreate. showLoadingDialog and hideLoadingDialog dereference it without a check,
	 * so no task may start before onCreate has run.
	 */
	ProgressDialog progressDialog;

	/**
	 * Returns false only on API 23 or higher when some listed permission is not granted. Below API
	 * 23, or with a null context or array, it returns true without checking. Example: on API 23,
	 * if ten of eleven are granted and CALL_PHONE is not, the loop returns false at CALL_PHONE.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(
						context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The checks run in order and only the first failing one sets an error, so an empty email
	 * never reaches the regex. The password check counts characters of any kind: "abc12" (5) is
	 * rejected, "abcdef" (6) passes.
	 */
	private void attemptLogin() {
		CommonUtils.hideKeyboardFromEditText(LoginActivity.this, emailField);
		CommonUtils.hideKeyboardFromEditText(LoginActivity.this, passwordField);

		if (TextUtils.isEmpty(emailField.getText().toString()))
			emailField.setError("Please fill it");
		else if (!emailField.getText().toString().matches(emailRegex)) {
			emailField.setError("Please Enter Valid Email Address");
			emailField.requestFocus();
		} else if (passwordField.getText().length() < 6)
			passwordField.setError("Please enter 6 digit no");
		else {
			// The task reads the field texts itself in onPreExecute, so nothing is passed to
			// execute.
			new LoginTask().execute();
		}
	}

	// Facebook Login Method
	private void facebookLogin() {
		// An existing session skips the dialog and goes straight to the Graph request.
		if (loginManager.isSessionValid()) {
			fetchFacebookProfile();
		} else {
			// The dialog's result comes back through onActivityResult, whose non-zero branch hands
			// it to authorizeCallback, which then calls one of these listener methods. Cancel and
			// errors are only logged, so the screen stays as it is.
			loginManager.authorize(this, new String[] { "email", "public_profile" },
					new Facebook.DialogListener() {
						@Override
						public void onCancel() {
							Log.v("fberror", "fberor=oncancel");
						}

						@Override
						public void onComplete(Bundle bundle) {
							fetchFacebookProfile();
						}

						@Override
						public void onFacebookError(FacebookError error) {
							Log.v("fberror", "fberor=" + error.toString());
						}

						@Override
						public void onError(DialogError exception) {
							Log.v("fberror", "fberor=" + exception.toString());
						}
					});
		}
	}

	/**
	 * Requests the "me" node with an explicit field list. The listener runs on the runner's
	 * background thread, so only data parsing happens here and the sign-up task is posted back to
	 * the UI thread.
	 */
	private void fetchFacebookProfile() {
		final Bundle parameters = new Bundle();
		parameters.putString("fields",
				"id,name,first_name,last_name,email,gender");

		graphRequest.request("me", parameters,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e, Object callbackToken) {
					}

					@Override
					public void onIOException(IOException e, Object callbackToken) {
					}

					@Override
					public void onComplete(String response, Object callbackToken) {
						Log.d("Profile", response);
						try {
							JSONObject resultObject = new JSONObject(response);
							// getString throws JSONException when a key is absent, for example
							// when no email is granted. The catch then only prints the trace, so
							// no sign-up task starts. gender uses optString and becomes ""
							// instead.
							fullName = resultObject.getString("name");
							facebookId = resultObject.getString("id");
							firstName = resultObject.getString("first_name");
							lastName = resultObject.getString("last_name");
							gender = resultObject.optString("gender");
							email = resultObject.getString("email");
							// The picture URL is built from the id with a 200 by 200 size and sent
							// as u_image by FacebookSignUpTask.
							pictureUrl = "http://graph.facebook.com/"
									+ facebookId
									+ "/picture?width=200&height=200";

							// AsyncTask.execute must be called on the main thread, and this
							// callback is not on it, hence runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new FacebookSignUpTask().execute();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object callbackToken) {
					}
				});
	}

	/**
	 * Stores whatever id GCMRegistrar holds, even an empty one, before registering. The tasks
	 * later send that stored value as devicetoken. register is only started here; this method does
	 * not wait for a new id.
	 */
	public void initGcmToken() {
		String registrationId = GCMRegistrar
				.getRegistrationId(getApplicationContext());

		prefsEditor.putString(Constants.registrationIdKey, registrationId);
		prefsEditor.commit();

		if (TextUtils.isEmpty(registrationId))
			GCMRegistrar.register(LoginActivity.this,
					Constants.gcmSenderId);
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects after a suspension so onConnected runs again and the profile fetch can be
		// retried.
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// shouldResolve is cleared only when the client is not still mid-connect. The profile is
		// fetched on every connect, including the automatic one from onStart, whether or not the
		// Google button was tapped.
		if (googleApiClient != null && !googleApiClient.isConnecting()) {
			shouldResolve = false;
		}
		fetchGooglePlusProfile();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures with no resolution show Play Services' error dialog at once. A failure that has
		// a resolution is stored only when no resolution is already running, and is acted on only
		// if the user asked to sign in. Otherwise it waits for startGooglePlusSignIn.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0)
					.show();
		} else if (!isResolving) {
			connectionResult = result;
			if (shouldResolve) {
				resolveConnectionError();
			}
		}
	}

	/**
	 * Uses permissionRequestCode (1), the value onRequestPermissionsResult checks before reading
	 * the grant results.
	 */
	public void requestPermissions(String[] permissions) {
		ActivityCompat.requestPermissions(this, permissions,
				permissionRequestCode);
	}

	public void updateLocation() {
		gpsTracker = new GpsTracker(this);
		if (gpsTracker.canGetLocation()) {
			double latitude = gpsTracker.getLatitude();
			double longitude = gpsTracker.getLongitude();

			// Kept as strings because the tasks send them directly as the "lat" and "lon" form
			// values.
			this.latitude = String.valueOf(latitude);
			this.longitude = String.valueOf(longitude);

			Geocoder gcd = new Geocoder(this, new Locale("en"));
			List<Address> addresses = null;
			try {
				// A maximum of one result is requested, so only index 0 is ever read below.
				addresses = gcd.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() != 0) {
				addressLine1 = addresses.get(0).getAddressLine(0);
				addressLine2 = addresses.get(0).getAddressLine(1);
				postalCode = addresses.get(0).getPostalCode();

				// Reset before building so a second call does not append to the address from an
				// earlier resume.
				fullAddress = "";

				if (!TextUtils.isEmpty(addressLine1)) {
					fullAddress = fullAddress.concat(addressLine1 + ",");
				}

				if (!TextUtils.isEmpty(addressLine2)) {
					fullAddress = fullAddress.concat(" " + addressLine2);
				}

				SharedPreferences.Editor editor = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
				editor.putString(Constants.fullAddressKey, fullAddress);
				editor.putString(Constants.latitudeKey, this.latitude);
				editor.putString(Constants.longitudeKey, this.longitude);
				editor.commit();

				// Tells the tasks that device location was saved, so they must not overwrite it
				// with the location in the server reply.
				locationFound = true;
			}
		} else {
			// Without a location source, the tracker's settings prompt is shown and the location
			// fields keep their old values.
			gpsTracker.showSettingsAlert();
		}
	}

	/**
	 * Any exception from the People or Account API is only printed, so a failed fetch leaves the
	 * screen unchanged. A null person shows a toast instead of starting the sign-up.
	 */
	void fetchGooglePlusProfile() {
		try {
			if (googleApiClient != null) {
				if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
					Person currentPerson = Plus.PeopleApi.getCurrentPerson(
							googleApiClient);
					personName = currentPerson.getDisplayName();
					personImage = currentPerson.getImage().getUrl();
					// The account name is what SocialSignUpTask sends as u_email.
					accountName = Plus.AccountApi.getAccountName(googleApiClient);

					new SocialSignUpTask().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Person information is null", Toast.LENGTH_LONG)
							.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the default account and cycles the connection so the next sign-in does not reuse the
	 * same account. This runs only while connected.
	 */
	void signOutGooglePlus() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
			googleApiClient.connect();
		}
	}

	/**
	 * Revokes the app's access while connected, and reconnects once the revoke result arrives.
	 */
	void revokeGooglePlusAccess() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			Plus.AccountApi
					.clearDefaultAccount(googleApiClient);
			Plus.AccountApi
					.revokeAccessAndDisconnect(googleApiClient).setResultCallback(
							new ResultCallback<Status>() {
								@Override
								public void onResult(
										Status status) {
									googleApiClient.connect();
								}
							});
		}
	}

	// Resolving error of google services
	void resolveConnectionError() {
		// isResolving is set before the resolution starts, so onConnectionFailed stops replacing
		// connectionResult while the dialog is up. If the intent cannot be sent, the flag is reset
		// and a reconnect produces a fresh failure result. Request code 0 is what onActivityResult
		// treats as the Google branch.
		if (connectionResult != null && connectionResult.hasResolution()) {
			try {
				isResolving = true;
				connectionResult.startResolutionForResult(LoginActivity.this, 0);
			} catch (IntentSender.SendIntentException e) {
				isResolving = false;
				googleApiClient.connect();
			}
		}
	}

	/**
	 * The isShowing guard keeps overlapping tasks from showing the dialog twice. The custom layout
	 * is set after show because the dialog's content view is built when it is first shown.
	 */
	public void showLoadingDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}

	/**
	 * Called at the end of every task's result handling, on success and failure alike.
	 */
	public void hideLoadingDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * When a failure is already stored, the resolution starts now. When none is stored yet,
	 * setting shouldResolve makes the next onConnectionFailed start it. When the client is still
	 * connecting, the tap is ignored.
	 */
	void startGooglePlusSignIn() {
		if (googleApiClient != null && !googleApiClient.isConnecting()) {
			shouldResolve = true;
			resolveConnectionError();
		}
	}

	/**
	 * Request code 0 is the Google resolution started in resolveConnectionError. Every other code
	 * is passed to the Facebook SDK. A cancelled resolution clears shouldResolve, so the reconnect
	 * below does not pop the chooser up again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode != Activity.RESULT_OK) {
				shouldResolve = false;
			}
			isResolving = false;
			if (googleApiClient != null && !googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		} else {
			loginManager.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the email login checks the network first. The social buttons go straight to their
		// SDKs.
		switch (v.getId()) {
		case R.id.lay_login:
			if (CommonUtils.isNetworkAvailable(LoginActivity.this))
				attemptLogin();
			else
				CommonUtils.showNoNetworkDialog(LoginActivity.this);
			break;

		case R.id.lay_signup:
			startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
			break;

		case R.id.forgot_password:
			startActivity(new Intent(LoginActivity.this,
					ForgotPasswordActivity.class));
			break;

		case R.id.facebook_button:
			facebookLogin();
			break;

		case R.id.google_button:
			startGooglePlusSignIn();
			break;

		default:
			break;
		}
	}

	/**
	 * The order inside matters: the dialog, views, preferences and API client must all exist
	 * before onStart and onResume use them, and prefsEditor must exist before initGcmToken.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The position of each permission here is the index onRequestPermissionsResult reads: 0 is
		// WRITE_EXTERNAL_STORAGE and 10 is READ_PHONE_STATE. Adding, removing or reordering an
		// entry means changing both places.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE };

		if (!hasPermissions(LoginActivity.this, permissions))
			requestPermissions(permissions);

		// Registered so a successful task can finish this screen together with any other listed
		// activity.
		CommonUtils.activityStack.add(LoginActivity.this);

		// initialize the Facebook SDK
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The runner wraps loginManager, so Graph requests use the session that facebookLogin
		// authorizes.
		graphRequest = new AsyncFacebookRunner(loginManager);

		CommonUtils.trackScreen(this, "Login");

		// Not cancelable by back or by an outside touch, so only hideLoadingDialog removes it.
		progressDialog = new ProgressDialog(LoginActivity.this,
				R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		signUpLayout = (RelativeLayout) findViewById(R.id.lay_signup);
		loginLayout = (RelativeLayout) findViewById(R.id.lay_login);
		emailField = (EditText) findViewById(R.id.edit_email);
		passwordField = (EditText) findViewById(R.id.edit_pass);
		facebookButton = (Button) findViewById(R.id.facebook_button);
		googleButton = (Button) findViewById(R.id.google_button);
		forgotPasswordView = (TextView) findViewById(R.id.forgot_password);

		loginLayout.setOnClickListener(this);
		signUpLayout.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		googleButton.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);

		sharedPrefs = getSharedPreferences(getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();

		savedEmail = sharedPrefs.getString("email", null);
		savedPassword = sharedPrefs.getString("password", null);

		// If building fails, googleApiClient stays null, and every Google path checks for null
		// before using it.
		try {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API, Plus.PlusOptions.builder().build())
					.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		} catch (Exception e) {
		}

		initGcmToken();
	}

	/**
	 * Collects the names of denied permissions by index, and counts them in i to pick singular or
	 * plural. Example: only CALL_PHONE and READ_PHONE_STATE denied gives temp " ,CALL_PHONE
	 * ,READ_PHONE_STATE" and i = 2, so the text ends "permissions!". Any denial closes the
	 * activity. An empty grantResults makes every check true, so all eleven names are listed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		String temp = "";
		int i = 0;

		if (requestCode == permissionRequestCode) {
			if (!(grantResults.length > 0)
					|| !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// The first entry assigns rather than concatenates. Each later name is prefixed
				// with " ,".
				temp = "READ/WRITE_EXTERNAL_STORAGE";
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,INTERNET");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,ACCESS_NETWORK_STATE");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,ACCESS_WIFI_STATE");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[4] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,GET_ACCOUNTS");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[5] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,WAKE_LOCK");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[6] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,VIBRATE");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[7] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,ACCESS_FINE_LOCATION");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[8] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,ACCESS_COARSE_LOCATION");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[9] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,CALL_PHONE");
				i++;
			}
			if (!(grantResults.length > 0)
					|| !(grantResults[10] == PackageManager.PERMISSION_GRANTED)) {
				temp = temp.concat(" ,READ_PHONE_STATE");
				i++;
			}

			// A non-empty list means at least one permission was denied.
			if (!TextUtils.isEmpty(temp)) {
				if (i == 1) {
					Toast.makeText(this,
							"This App requires " + temp + " permission!",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this,
							"This App requires " + temp + " permissions!",
							Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}
	}

	/**
	 * Location is refreshed on every resume so the task that follows sends current coordinates.
	 * With saved credentials the login is repeated on every resume, not just the first.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateLocation();

		if (!TextUtils.isEmpty(savedEmail) && !TextUtils.isEmpty(savedPassword)) {
			emailField.setText(savedEmail);
			passwordField.setText(savedPassword);
			new LoginTask().execute();
		}
	}

	/**
	 * Connecting here triggers onConnected or onConnectionFailed, which either fetches the profile
	 * or stores a failure for the Google button to resolve.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	/**
	 * Disconnects whenever the screen stops, so the onStart connect is always a fresh attempt.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	// Login Task
	class LoginTask extends AsyncTask<Object, Void, String> {
		/**
		 * Per-task copies of the reply fields. They are written by the parsing loop and then saved
		 * to preferences.
		 */
		JSONObject response;
		String id, location, gender, loginEmail, loginPassword, email, image,
				name, phone, latitude, longitude, userType, redeemPoints, pin,
				profession, birthDate, emirate;
		/**
		 * Built when the task is constructed on the UI thread. Every write made through it is
		 * saved only by the single commit after parsing succeeds.
		 */
		SharedPreferences.Editor editor = getSharedPreferences(
				getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();

		/**
		 * Runs on the background thread. It posts the trimmed email and password, the stored GCM
		 * id, the device name and a location. A null registration id from preferences is passed as
		 * is.
		 */
		protected String postLoginRequest(Void... voids) {
			String responseString = null;

			HttpHelper httpHelper = new HttpHelper();

			SharedPreferences prefs = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			String registrationId = prefs.getString(
					Constants.registrationIdKey, null);

			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("u_email",
					loginEmail));
			nameValuePairs.add(new BasicNameValuePair("u_password",
					loginPassword));
			nameValuePairs.add(new BasicNameValuePair("devicetoken",
					registrationId));
			nameValuePairs.add(new BasicNameValuePair("device", "Android"));

			// With no geocoded address this run, the last saved location is used, falling back to
			// "0.0", "0.0" and "null" when none was ever saved.
			if (TextUtils.isEmpty(fullAddress)) {
				nameValuePairs.add(new BasicNameValuePair("lat", prefs
						.getString(Constants.latitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("lon", prefs
						.getString(Constants.longitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("loc", prefs
						.getString(Constants.fullAddressKey, "null")));
			} else {
				nameValuePairs.add(new BasicNameValuePair(
						"lat", LoginActivity.this.latitude));
				nameValuePairs.add(new BasicNameValuePair(
						"lon", LoginActivity.this.longitude));
				nameValuePairs.add(new BasicNameValuePair("loc",
						fullAddress));
			}

			try {
				URL url = new URL("http://salon-service.example/webservice/login_details.php");
				// responseString stays null if the URL cannot be built, and handleLoginResponse
				// treats null as a failed login.
				responseString = httpHelper.post(url, nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return responseString;
		}

		/**
		 * Expects a "My_Details" array. The loop overwrites the fields, so the last element wins.
		 * An empty array leaves them null, yet they are still saved and MainActivity still opens.
		 * A missing required key throws before the commit, so nothing is saved and a failure toast
		 * is shown.
		 */
		protected void handleLoginResponse(String result) {
			if (result != null) {
				try {
					response = new JSONObject(result);

					Log.d("LOGIN DEBUG", "json Value Get 123= "
							+ response.getJSONArray("My_Details"));

					JSONArray jArray = response.getJSONArray("My_Details");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						id = jObject.getString("id");
						location = jObject.getString("location");
						latitude = jObject.getString("latitude");
						longitude = jObject.getString("longitude");
						image = jObject.getString("image");
						name = jObject.getString("name");
						phone = jObject.getString("phone");
						gender = jObject.getString("gender");
						redeemPoints = jObject.getString("redeem_point");
						userType = jObject.getString("user_type");
						email = jObject.getString("email");
						pin = jObject.getString("pin");
						emirate = jObject.getString("emirate");
						profession = jObject.getString("profession");
						birthDate = jObject.getString("birth_date");
						// opt returns null only when the key is absent, so a category flag missing
						// from the reply keeps its earlier saved value.
						if (jObject.opt("allow_category_Accessories") != null) {
							editor.putString(Constants.allowJewelryKey,
									jObject.getString("allow_category_Accessories"));
						}
						if (jObject.opt("allow_category_Cosmetics") != null) {
							editor.putString(Constants.allowCosmeticsKey,
									jObject.getString("allow_category_Cosmetics"));
						}
						if (jObject.opt("allow_category_Fashion") != null) {
							editor.putString(Constants.allowFashionKey,
									jObject.getString("allow_category_Fashion"));
						}
						if (jObject.opt("allow_category_Beauty") != null) {
							editor.putString(Constants.allowBeautyKey,
									jObject.getString("allow_category_Beauty"));
						}
						if (jObject.opt("allow_category_Aesthetic") != null) {
							editor.putString(Constants.allowAestheticKey,
									jObject.getString("allow_category_Aesthetic"));
						}
					}

					editor.putString(Constants.idKey, id);
					editor.putString(Constants.emirateKey, emirate);
					editor.putString(Constants.professionKey, profession);
					editor.putString(Constants.birthDateKey, birthDate);
					editor.putString(Constants.profileImageKey, image);
					editor.putString(Constants.nameKey, name);
					// The password saved is the trimmed text the user entered, not a value from
					// the reply.
					editor.putString(Constants.passwordKey, loginPassword);
					editor.putString(Constants.userGenderKey, gender);
					editor.putString(Constants.redeemPointKey, redeemPoints);
					editor.putBoolean(Constants.isLoginKey, true);
					editor.putString(Constants.userTypeKey, userType);
					editor.putString(Constants.phoneNumberKey, phone);
					editor.putString(Constants.emailKey, email);
					editor.putString(Constants.userPinKey, pin);
					editor.putBoolean("load", true);

					// The server's saved location is used only when updateLocation found no device
					// address.
					if (!locationFound) {
						editor.putString(Constants.latitudeKey, latitude);
						editor.putString(Constants.longitudeKey, longitude);
						editor.putString(Constants.fullAddressKey, location);
					}
					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					// Finishes every registered activity, this one included, before MainActivity
					// starts. The list itself is not cleared here.
					for (int j = 0; j < CommonUtils.activityStack.size(); j++) {
						CommonUtils.activityStack.get(j).finish();
					}
					startActivity(i);
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "Login Failed!",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Login Failed!",
						Toast.LENGTH_LONG).show();
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			// Reached on every path, so the dialog never stays up after a reply.
			hideLoadingDialog();
		}

		@Override
		protected String doInBackground(Object... args) {
			// Calls postLoginRequest with no arguments. The fields it needs were read in
			// onPreExecute.
			return postLoginRequest();
		}

		@Override
		protected void onPostExecute(String result) {
			handleLoginResponse(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			// The fields are read on the UI thread here because views must not be touched from
			// doInBackground.
			loginEmail = emailField.getText().toString().trim();
			loginPassword = passwordField.getText().toString().trim();
		}
	}

	/*
	 * Facebook Sign Up For Signing Up and getting Profile
	 */
	class FacebookSignUpTask extends AsyncTask<Object, Void, String> {
		/**
		 * Holds the reply's profile fields for saving. Unlike LoginTask, it keeps no gender or
		 * redeem points.
		 */
		JSONObject response;
		String id, location, latitude, longitude, email, image, name, phone,
				userType, pin, profession, birthDate, emirate;

		/**
		 * Posts the Facebook profile as a sign-up, with the same location fallback as LoginTask.
		 * devicetoken is added last.
		 */
		protected String postSignUpRequest(Void... params) {
			String responseString = null;

			HttpHelper httpHelper = new HttpHelper();

			SharedPreferences prefs = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			String registrationId = prefs.getString(
					Constants.registrationIdKey, null);

			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("u_name",
					fullName));
			nameValuePairs.add(new BasicNameValuePair("u_email", LoginActivity.this.email));
			// A new random UUID is sent as the password on every request, so the user never types
			// one for this account.
			nameValuePairs.add(new BasicNameValuePair("u_pass", UUID.randomUUID().toString()));
			nameValuePairs.add(new BasicNameValuePair("u_phone", ""));
			nameValuePairs
					.add(new BasicNameValuePair("u_image", pictureUrl));

			if (TextUtils.isEmpty(fullAddress)) {
				nameValuePairs.add(new BasicNameValuePair("lat", prefs
						.getString(Constants.latitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("lon", prefs
						.getString(Constants.longitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("loc", prefs
						.getString(Constants.fullAddressKey, "null")));
			} else {
				nameValuePairs.add(new BasicNameValuePair("lat", LoginActivity.this.latitude));
				nameValuePairs.add(new BasicNameValuePair("lon", LoginActivity.this.longitude));
				nameValuePairs.add(new BasicNameValuePair("loc", fullAddress));
			}

			nameValuePairs
					.add(new BasicNameValuePair("devicetoken", registrationId));

			try {
				URL url = new URL("http://salon-service.example/webservice/signup_fb.php");
				responseString = httpHelper.post(url, nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return responseString;
		}

		/**
		 * Parses the same "My_Details" layout as LoginTask but saves the fixed string "password"
		 * under passwordKey. A JSON error is only printed, with no toast, though the dialog is
		 * still hidden.
		 */
		protected void handleSignUpResponse(String result) {
			if (result != null) {
				try {
					SharedPreferences.Editor editor = getSharedPreferences(
							getResources().getString(R.string.app_name), Context.MODE_PRIVATE)
							.edit();
					response = new JSONObject(result);
					Log.d("LOGIN DEBUG", "json Value Get 123= "
							+ response.getJSONArray("My_Details"));

					JSONArray jArray = response.getJSONArray("My_Details");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						id = jObject.getString("id");
						location = jObject.getString("location");
						latitude = jObject.getString("latitude");
						longitude = jObject.getString("longitude");
						image = jObject.getString("image");
						name = jObject.getString("name");
						phone = jObject.getString("phone");
						email = jObject.getString("email");
						userType = jObject.getString("user_type");
						pin = jObject.getString("pin");
						emirate = jObject.getString("emirate");
						profession = jObject.getString("profession");
						birthDate = jObject.getString("birth_date");
						if (jObject.opt("allow_category_Accessories") != null) {
							editor.putString(Constants.allowJewelryKey,
									jObject.getString("allow_category_Accessories"));
						}
						if (jObject.opt("allow_category_Cosmetics") != null) {
							editor.putString(Constants.allowCosmeticsKey,
									jObject.getString("allow_category_Cosmetics"));
						}
						if (jObject.opt("allow_category_Fashion") != null) {
							editor.putString(Constants.allowFashionKey,
									jObject.getString("allow_category_Fashion"));
						}
						if (jObject.opt("allow_category_Beauty") != null) {
							editor.putString(Constants.allowBeautyKey,
									jObject.getString("allow_category_Beauty"));
						}
						if (jObject.opt("allow_category_Aesthetic") != null) {
							editor.putString(Constants.allowAestheticKey,
									jObject.getString("allow_category_Aesthetic"));
						}
					}

					editor.putString(Constants.idKey, id);
					editor.putString(Constants.profileImageKey, image);
					editor.putString(Constants.nameKey, name);
					// A fixed placeholder string, not the UUID that was sent.
					editor.putString(Constants.passwordKey, "password");
					editor.putBoolean(Constants.isLoginKey, true);
					editor.putString(Constants.phoneNumberKey, phone);
					editor.putString(Constants.emailKey, email);
					editor.putString(Constants.userTypeKey, userType);
					editor.putString(Constants.userPinKey, pin);
					editor.putString(Constants.emirateKey, emirate);
					editor.putString(Constants.professionKey, profession);
					editor.putString(Constants.birthDateKey, birthDate);
					editor.putBoolean("load", true);

					if (!locationFound) {
						editor.putString(Constants.latitudeKey, latitude);
						editor.putString(Constants.longitudeKey, longitude);
						editor.putString(Constants.fullAddressKey, location);
					}
					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					for (int j = 0; j < CommonUtils.activityStack.size(); j++) {
						CommonUtils.activityStack.get(j).finish();
					}
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Incorrect Username and Password", Toast.LENGTH_SHORT)
						.show();
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			hideLoadingDialog();
		}

		@Override
		protected String doInBackground(Object... args) {
			return postSignUpRequest();
		}

		@Override
		protected void onPostExecute(String result) {
			handleSignUpResponse(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
	}

	/*
	 * GOOGLE+ Sign Up For Signing Up and getting Profile
	 */
	class SocialSignUpTask extends AsyncTask<Object, Void, String> {
		/**
		 * Same reply fields as FacebookSignUpTask, filled from the Google+ sign-up reply.
		 */
		JSONObject response;
		String id, location, latitude, longitude, email, image, name, phone,
				userType, pin, profession, birthDate, emirate;

		/**
		 * Sends the Google+ display name, account name and image to the same sign-up endpoint as
		 * the Facebook path, again with a fresh random UUID as the password.
		 */
		protected String postSignUpRequest(Void... params) {
			String responseString = null;

			HttpHelper httpHelper = new HttpHelper();

			SharedPreferences prefs = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			String registrationId = prefs.getString(
					Constants.registrationIdKey, null);

			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("u_name",
					personName));
			nameValuePairs.add(new BasicNameValuePair("u_email",
					accountName));
			nameValuePairs.add(new BasicNameValuePair("u_pass", UUID.randomUUID().toString()));
			nameValuePairs.add(new BasicNameValuePair("u_phone", ""));
			nameValuePairs
					.add(new BasicNameValuePair("u_image", personImage));

			if (TextUtils.isEmpty(fullAddress)) {
				nameValuePairs.add(new BasicNameValuePair("lat", prefs
						.getString(Constants.latitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("lon", prefs
						.getString(Constants.longitudeKey, "0.0")));
				nameValuePairs.add(new BasicNameValuePair("loc", prefs
						.getString(Constants.fullAddressKey, "null")));
			} else {
				nameValuePairs.add(new BasicNameValuePair(
						"lat", LoginActivity.this.latitude));
				nameValuePairs.add(new BasicNameValuePair(
						"lon", LoginActivity.this.longitude));
				nameValuePairs.add(new BasicNameValuePair("loc",
						fullAddress));
			}

			nameValuePairs
					.add(new BasicNameValuePair("devicetoken", registrationId));

			try {
				URL url = new URL("http://salon-service.example/webservice/signup_fb.php");
				responseString = httpHelper.post(url, nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return responseString;
		}

		/**
		 * Same parsing as the Facebook task, except emirate, profession and birth date are written
		 * inside the loop. After the reply is handled, successful or not, the Google account is
		 * signed out and its access revoked.
		 */
		protected void handleSignUpResponse(String result) {
			if (result != null) {
				try {
					response = new JSONObject(result);
					Log.d("LOGIN DEBUG",
							"json Value Get 123= "
									+ response.getJSONArray("My_Details"));

					SharedPreferences.Editor editor = getSharedPreferences(
							getResources().getString(R.string.app_name), Context.MODE_PRIVATE)
							.edit();

					JSONArray jArray = response.getJSONArray("My_Details");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						id = jObject.getString("id");
						location = jObject.getString("location");
						latitude = jObject.getString("latitude");
						longitude = jObject.getString("longitude");
						image = jObject.getString("image");
						name = jObject.getString("name");
						phone = jObject.getString("phone");
						email = jObject.getString("email");
						userType = jObject.getString("user_type");
						pin = jObject.getString("pin");
						emirate = jObject.getString("emirate");
						profession = jObject.getString("profession");
						editor.putString(Constants.emirateKey, emirate);
						editor.putString(Constants.professionKey, profession);
						birthDate = jObject.getString("birth_date");
						editor.putString(Constants.birthDateKey, birthDate);
						if (jObject.opt("allow_category_Accessories") != null) {
							editor.putString(Constants.allowJewelryKey,
									jObject.getString("allow_category_Accessories"));
						}
						if (jObject.opt("allow_category_Cosmetics") != null) {
							editor.putString(Constants.allowCosmeticsKey,
									jObject.getString("allow_category_Cosmetics"));
						}
						if (jObject.opt("allow_category_Fashion") != null) {
							editor.putString(Constants.allowFashionKey,
									jObject.getString("allow_category_Fashion"));
						}
						if (jObject.opt("allow_category_Beauty") != null) {
							editor.putString(Constants.allowBeautyKey,
									jObject.getString("allow_category_Beauty"));
						}
						if (jObject.opt("allow_category_Aesthetic") != null) {
							editor.putString(Constants.allowAestheticKey,
									jObject.getString("allow_category_Aesthetic"));
						}
					}

					editor.putString(Constants.idKey, id);
					editor.putString(Constants.profileImageKey, image);
					editor.putString(Constants.nameKey, name);
					editor.putString(Constants.passwordKey, "password");
					editor.putBoolean(Constants.isLoginKey, true);
					editor.putString(Constants.phoneNumberKey, phone);
					editor.putString(Constants.emailKey, email);
					editor.putString(Constants.userTypeKey, userType);
					editor.putString(Constants.userPinKey, pin);
					editor.putBoolean("load", true);

					if (!locationFound) {
						editor.putString(Constants.latitudeKey, latitude);
						editor.putString(Constants.longitudeKey, longitude);
						editor.putString(Constants.fullAddressKey, location);
					}
					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							MainActivity.class);
					for (int j = 0; j < CommonUtils.activityStack.size(); j++) {
						CommonUtils.activityStack.get(j).finish();
					}
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Incorrect Username and Password", Toast.LENGTH_SHORT)
						.show();
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			hideLoadingDialog();

			// Runs on every outcome, so each Google+ sign-in starts from a cleared account choice.
			signOutGooglePlus();
			revokeGooglePlusAccess();
		}

		@Override
		protected String doInBackground(Object... args) {
			return postSignUpRequest();
		}

		@Override
		protected void onPostExecute(String result) {
			handleSignUpResponse(result);
		}

		@Override
		protected void onPreExecute() {
			// Shows the loading dialog on the UI thread before the background post starts.
			showLoadingDialog();
		}
	}
}
