/*
 * Hosts the main screen as one frame into which fragments are pushed on a shared back stack, and
 * passes system callbacks on to those fragments. On each resume it registers a broadcast receiver
 * and records whether the launch came from a push message. It then either reads the device
 * location or skips that step because a location screen has just closed. A location it reads is
 * saved to shared preferences as coordinates plus a geocoded address, and HomeTabsFragment is
 * shown once. Activity results and back presses are dispatched using request codes, the static
 * fragment fields and flags in Constants, so these decide where each event goes.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import dorrirel.httpbeautyonclick.ae.location.GpsTracker;
import dorrirel.httpbeautyonclick.ae.fragment.CouponFilterFragment;
import dorrirel.httpbeautyonclick.ae.fragment.DiscoverFragment;
import dorrirel.httpbeautyonclick.ae.fragment.HomeFragment;
import dorrirel.httpbeautyonclick.ae.fragment.HomeTabsFragment;
import dorrirel.httpbeautyonclick.ae.fragment.MoreFragment;
import dorrirel.httpbeautyonclick.ae.fragment.NotificationFragment;
import dorrirel.httpbeautyonclick.ae.fragment.PostFeedFragment;
import dorrirel.httpbeautyonclick.ae.fragment.ProfileFragment;
import dorrirel.httpbeautyonclick.ae.fragment.RedeemedCouponFragment;
import dorrirel.httpbeautyonclick.ae.fragment.VoucherFragment;
import dorrirel.httpbeautyonclick.ae.model.Banner;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.model.MediaItem;
import dorrirel.httpbeautyonclick.ae.model.Offer;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.model.SupplierSummary;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * OnConnectionFailedListener is implemented so this activity can be passed to enableAutoManage as
 * the failure callback.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    FrameLayout contentFrame;
    public GoogleApiClient mGoogleApiClient;
    FragmentManager mFragmentManager;
    /**
     * Static, so it is not tied to this instance; onBackPressed reads its current page and needs
     * it set whenever the main tab is shown with exactly one back stack entry.
     */
    public static CustomViewPager viewPager;
    public ArrayList<Banner> banners = new ArrayList<>();
    public ArrayList<BookmarkItem> allShops = new ArrayList<>();
    public ArrayList<Products> products = new ArrayList<>();
    public ArrayList<MediaItem> offers = new ArrayList<>();
    public ArrayList<Products> reviews = new ArrayList<>();
    public ArrayList<Offer> coupons = new ArrayList<>();
    public ArrayList<BookmarkItem> nearbyShops = new ArrayList<>();
    public ArrayList<Record> services = new ArrayList<>();
    public ArrayList<Record> recentServices = new ArrayList<>();

    public ArrayList<SupplierSummary> featuredBrands = new ArrayList<>();
    public ArrayList<SupplierSummary> topBrands = new ArrayList<>();
    public ArrayList<SupplierSummary> newBrands = new ArrayList<>();
    public ArrayList<SupplierSummary> saleBrands = new ArrayList<>();
    public ArrayList<SupplierSummary> otherBrands = new ArrayList<>();
    public ArrayList<Object> userDetails = new ArrayList<>();
    public boolean categoriesLoaded = false;
    public static boolean isHomeShown = false;
    public static Fragment lastFragment;

    public static MoreFragment moreFragment;
    public static RedeemedCouponFragment redeemedCouponFragment;
    public static PostFeedFragment postFeedFragment;
    public static CouponFilterFragment couponFilterFragment;
    public static VoucherFragment voucherFragment;
    /**
     * In onActivityResult, resultHandler always takes precedence over postFeedFragment for media
     * request codes. Whichever of them is non-null keeps receiving those results.
     */
    public static ProfileFragment resultHandler;

    public boolean pendingExit = false;
    /**
     * When true and the back stack holds more than one entry, back finishes this activity instead
     * of popping.
     */
    public static boolean exitOnBack = false;
    GpsTracker gpsTracker;
    SharedPreferences prefs;
    String longitude;
    String latitude;
    SharedPreferences.Editor prefsEditor;
    HomeFragment locationFragment;
    public DiscoverFragment discoverFragment;
    String addressLine1;
    String addressLine2;
    String postalCode;
    String fullAddress;
    /**
     * fetchLocation runs on most resumes, and this flag makes it add HomeTabsFragment only the
     * first time a location is obtained in this instance.
     */
    boolean locationSent=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Listed in the shared activity stack, so the registration flow can finish it along with
        // every other listed activity.
        CommonUtils.activityStack.add(this);
        // Uses the app_name string as the file name, the same file the other activities open, so
        // location, login and notification keys are shared between them.
        prefs = getSharedPreferences(
                getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        mFragmentManager = getSupportFragmentManager();
        // Registered before any fragment is shown, so every push and pop made through showFragment
        // triggers the listener.
        mFragmentManager.addOnBackStackChangedListener(backStackListener());

        // Client id 0 with auto-manage: the library connects and disconnects it with this
        // activity's lifecycle and reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
    }

    /**
     * reset chooses replace, which removes what is in the frame, over add, which stacks the new
     * fragment on top; animate adds fade transitions. Every path pushes an entry named "back" and
     * makes the fragment the primary navigation fragment, so pressing back pops it. Committing
     * after the state is saved throws IllegalStateException, which is only logged, and the
     * fragment is then not shown.
     */
    public void showFragment(Fragment fragment, boolean animate, boolean reset) {
        if (reset) {
            if (animate)
                try {
                    mFragmentManager.beginTransaction().addToBackStack("back")
                            .setCustomAnimations(R.anim.fragment_fade_in,
                                    R.anim.fragment_fade_out)
                            .replace(R.id.content_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            else
                try {
                    mFragmentManager.beginTransaction().addToBackStack("back")
                            .replace(R.id.content_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
        } else {
            if (animate)
                try {
                    mFragmentManager.beginTransaction().addToBackStack("back")
                            .setCustomAnimations(R.anim.fragment_fade_in,
                                    R.anim.fragment_fade_out)
                            .add(R.id.content_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            else
                try {
                    mFragmentManager.beginTransaction().addToBackStack("back")
                            .add(R.id.content_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Connection failures of the Places client are not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Reads a fix from GpsTracker, keeps it as strings in the fields and reverse-geocodes it to at
     * most one English address. Only a non-empty geocoder result is written to preferences, so a
     * failed lookup leaves the previously saved values. When no location is available it shows the
     * settings prompt instead and adds no fragment.
     */
    public void fetchLocation(){
        gpsTracker = new GpsTracker(this);
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();

            this.latitude = String.valueOf(latitude);
            this.longitude = String.valueOf(longitude);
            Geocoder gcd = new Geocoder(MainActivity.this, new Locale("en"));
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (!(addresses == null || addresses.size() == 0)) {
                    addressLine1 = addresses.get(0).getAddressLine(0);
                    addressLine2 = addresses.get(0).getAddressLine(1);
                    postalCode = addresses.get(0).getPostalCode();
                    // Joins the first two address lines. "Line A" and "Line B" give "Line A, Line
                    // B"; only line A gives "Line A,"; only line B gives " Line B"; neither gives
                    // an empty string.
                    fullAddress = "";
                    if (!TextUtils.isEmpty(addressLine1)) {
                        fullAddress = fullAddress.concat(addressLine1 + ",");
                    }
                    if (!TextUtils.isEmpty(addressLine2)) {
                        fullAddress = fullAddress.concat(" " + addressLine2);
                    }
                    prefsEditor.putString(Constants.fullAddressKey, fullAddress);
                    prefsEditor.putString(Constants.latitudeKey, this.latitude);
                    prefsEditor.putString(Constants.longitudeKey, this.longitude);
                    // commit writes synchronously, so the values are stored before
                    // HomeTabsFragment is added below.
                    prefsEditor.commit();
                }


            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if(!locationSent){
                locationSent=true;
                showFragment(new HomeTabsFragment(), false, false);
            }
        } else {
            gpsTracker.showSettingsAlert();
        }
    }
    /**
     * Registered in onResume and unregistered in onStop, so alerts appear only while this activity
     * is started.
     */
    BroadcastReceiver notificationReciver = new NotificationReceiver();
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the action registered in onResume. The intent must carry extras with a
            // "message" string, because getExtras() is dereferenced directly.
            if (intent.getAction().equals(
                    "dorrirel.httpbeautyonclick.ae.beauty")) {
                String msg = intent.getExtras().getString("message");
                new AlertDialog.Builder(context)
                        .setMessage(msg + " \nCheck notifications for more details.")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Clears the from-notification flag before
                                        // NotificationFragment opens, so onResume stops treating
                                        // the launch as coming from a push message.
                                        prefsEditor.putBoolean(Constants.isFromNotyKey, false);
                                        prefsEditor.commit();
                                        showFragment(new NotificationFragment(), false, false);
                                    }
                                }).show();
            }
        }
    }

    /**
     * After any back stack change that leaves entries, calls onResume directly on the last
     * fragment in the manager's list, so the fragment left on top can refresh itself. With an
     * empty stack nothing is called. This depends on the last element of getFragments being the
     * topmost fragment.
     */
    public FragmentManager.OnBackStackChangedListener backStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manger = getSupportFragmentManager();
                if (manger != null) {
                    int backStackEntry = manger.getBackStackEntryCount();
                    if (backStackEntry != 0) {
                        manger.getFragments().get(manger.getFragments().size() - 1).onResume();
                    }
                }

            }
        };
    }

    /**
     * Results are delivered to this activity, and it forwards them by request code. Media codes go
     * to resultHandler if set, else to postFeedFragment, and only when the result is RESULT_OK.
     * These are gallery image or video (each also accepted with 50 added), camera image and camera
     * video. Code 10 goes to locationFragment and code 20 to discoverFragment. Branches are tested
     * in order, and the first match wins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && (requestCode == CommonUtils.requestGalleryImage || requestCode == CommonUtils.requestGalleryImage + 50)) {

            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            } else if (postFeedFragment != null) {
                postFeedFragment.onActivityResult(requestCode, resultCode, data);
            }

        } else if (requestCode == CommonUtils.requestCodeExtra) {
            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            } else if (postFeedFragment != null) {
                postFeedFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (locationFragment != null) {
                locationFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else
        if (resultCode == RESULT_OK && requestCode == 20 ) {
            if(discoverFragment!=null){
                discoverFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK && (requestCode == CommonUtils.requestGalleryVideo ||requestCode == CommonUtils.requestGalleryVideo+50)){
            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            }
            else if (postFeedFragment != null) {
                postFeedFragment.onActivityResult(requestCode, resultCode, data);
            }
        }else if(resultCode == RESULT_OK && requestCode == CommonUtils.requestVideoCapture ) {
            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            } else if (postFeedFragment != null) {
                postFeedFragment.onActivityResult(requestCode, resultCode, data);
            }
        }else if(resultCode == RESULT_OK && requestCode == CommonUtils.requestImageCapture ) {
            if (resultHandler != null) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            } else if (postFeedFragment != null) {
                postFeedFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {

            // Off the main tab, back leaves the app when the discover screen is shown; otherwise
            // the default handling pops the stack or closes the activity.
            if (!Constants.mainTabShown) {
                if (!Constants.discoverShown){
                    super.onBackPressed();
                }else {
                    moveTaskToBack(true);
                    MainActivity.this.finish();
                }
            } else {
                // With a single entry, back from page 0 ends the whole task, and back from any
                // other page first returns to page 0.
                if(mFragmentManager.getBackStackEntryCount() == 1){
                    // finishAffinity exists from API 16; older versions move the task to the
                    // background and finish only this activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if(viewPager.getCurrentItem()==0){
                            Log.v("finishjb",("finishjb"));
                            MainActivity.this.finishAffinity();
                        }else {
                            viewPager.setCurrentItem(0);
                        }
                    } else {
                        Log.v("finish",("finish"));
                        moveTaskToBack(true);
                        MainActivity.this.finish();
                    }
                }else if(exitOnBack){
                    MainActivity.this.finish();
                } else {
                    // popBackStack is asynchronous, so the count does not change during the loop.
                    // With 5 entries it queues 3 pops (i = 2, 3, 4) before the default back
                    // handling runs.
                    for(int i = 2; i < mFragmentManager.getBackStackEntryCount(); i++)
                    {
                        mFragmentManager.popBackStack();

                    }
                    super.onBackPressed();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so onBackPressed treats the main tab as shown whenever this
        // activity is in front.
        Constants.mainTabShown=true;
        IntentFilter intentFilter = new IntentFilter("dorrirel.httpbeautyonclick.ae.beauty");
        registerReceiver(notificationReciver, intentFilter);
        if(getIntent().getExtras()!=null) {
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("from"))) {
                // Saves the flag only when the launch intent's "from" extra is "gcm". The flag
                // stays true in preferences until the receiver's OK button clears it.
                if (getIntent().getExtras().getString("from").equals("gcm")) {
                    prefsEditor.putBoolean(Constants.isFromNotyKey, true);
                    prefsEditor.commit();
                }
            }
        }

        // On return from the location screen, the one-shot flag is reset and the location is not
        // read again. HomeTabsFragment is added only if the launch came from a push message.
        if(Constants.locationScreenOpened) {
            Constants.locationScreenOpened=false;
           if(prefs.getBoolean(Constants.isFromNotyKey,false)){
                showFragment(new HomeTabsFragment(), false, false);

            }
        }else {
           // Every other resume reads the location again, but locationSent limits it to one
           // HomeTabsFragment.
           fetchLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // field is then nulled, and the null check makes later stops skip the call.
        try {
            if(notificationReciver!=null) {
                unregisterReceiver(notificationReciver);
            }
        } catch (IllegalArgumentException e) {
            Log.i("broadcast", "epicReciver is already unregistered");
            notificationReciver = null;
        }
    }
}
