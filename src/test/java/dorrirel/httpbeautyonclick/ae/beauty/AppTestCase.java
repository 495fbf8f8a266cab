package dorrirel.httpbeautyonclick.ae.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.WebService;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;

/**
 * Runs the app under Robolectric against the web service replacement: the user's device is in
 * Dubai Marina with its permissions granted, and helpers type, tap and wait as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static WebService web;

    @BeforeClass
    public static void startWebService() throws Exception {
        web = WebService.start();
    }

    @Before
    public void setUpDevice() {
        CommonUtils.activityStack.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.0800);
        location.setLongitude(55.1400);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Marina Walk");
        address.setAddressLine(1, "Dubai Marina, Dubai");
        TestGeocoder.addresses = Collections.singletonList(address);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Lets the main looper run, and background tasks finish, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits until the activity starts another one, and starts that one in its turn. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected static MainActivity logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        runStartedServices();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pass, password);
        tap(login, R.id.lay_login);
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> !prefs().getBoolean("load", true) || main.getSupportFragmentManager().getFragments().size() > 0);
        return main;
    }

    /** Runs the services the app started, as Android would, e.g. the push service after a broadcast. */
    protected static void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }

    /** The newest dialog on screen that holds the view. */
    protected static View dialogView(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("No dialog shows the view");
    }

    /** Whether the image loader has fetched the image at the address. */
    protected static boolean imageLoaded(String url) {
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith(url + "_")) {
                return true;
            }
        }
        return false;
    }

    /** The fragment shown on top of the main screen's content frame. */
    protected static Fragment shown(FragmentActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
