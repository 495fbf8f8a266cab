/*
 * Base class for the app's Robolectric tests. One web service replacement is started per test
 * class and kept in a static field. Each test starts from a device with permissions, a GPS fix, a
 * geocoder answer and a media store set up, and ends by settling background work. The helpers find
 * views by id and act on them, while waitFor, settle and shown keep idling the main looper so
 * posted callbacks, AsyncTask results and fragment transactions take effect before a check is
 * made. logIn chains them: it builds the login screen, runs the services it started, types and
 * taps, then follows the started intent to MainActivity and waits until that screen has loaded.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.WebService;
import dorrirel.httpbeautyonclick.ae.fragment.HomeTabsFragment;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;

/**
 * Runs the app under Robolectric against the web service replacement: the user's device is in
 * Dubai Marina with its permissions granted, and helpers type, tap and wait as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * It is started once per class, so every test of a subclass and every helper here sees the
     * same instance and the same store.
     */
    protected static WebService web;

    /**
     * Runs once, before any test of the class, so the tests share one running service.
     */
    @BeforeClass
    public static void startWebService() throws Exception {
        web = WebService.start();
    }

    /**
     * Runs before every test, so each test starts from the same device state.
     */
    @Before
    public void setUpDevice() {
        // The stack is static, so it can still hold activities from an earlier test in the same
        // run unless it is cleared here.
        CommonUtils.activityStack.clear();
        // Granting these through the shadow makes the app's checks for them succeed.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is reported as on, so code that checks for it goes on to read the fix
        // below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.0800);
        location.setLongitude(55.1400);
        // The fix is stamped with the current time, so it is recent whenever it is read.
        location.setTime(System.currentTimeMillis());
        // getLastKnownLocation for GPS returns this fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Marina Walk");
        address.setAddressLine(1, "Dubai Marina, Dubai");
        // The list is replaced on every test, so a test that set it to null to stand for no
        // network does not affect the next test.
        TestGeocoder.addresses = Collections.singletonList(address);
        // Registered under the media authority, so the app's content resolver calls on MediaStore
        // addresses reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store, as far as the app's intents reach it: an app with an older target
     * hands the camera a file, and Android indexes that file here first (scan_file) and gives the
     * camera the content address; a shared picture is saved here too.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Counter shared by call and insert. Because it is pre-incremented, the first address ends
         * in 1 and no address repeats within one provider.
         */
        private int next;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Maps an item address to a cache file by its last segment, e.g. an address ending in 7
         * maps to media_7. insert writes this file and delete removes it.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media_" + uri.getLastPathSegment());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name and argument gets the same kind of answer: a new Files address
            // under "external", placed in EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", ++next));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new item's address is the given table address with the next number appended.
            Uri item = ContentUris.withAppendedId(uri, ++next);
            // Registers where the item's bytes go, so openOutputStream on the returned address
            // writes to its cache file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file(item));
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, the supplier yields no stream.
                    return null;
                }
            });
            return item;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Returns 1 only when the item's cache file existed and was removed; otherwise returns
            // 0.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Lets the app's server calls of a test end in that test, not in the next one. */
    @After
    public void settleDevice() throws Exception {
        settle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // Opens the preferences file named by the app_name string; the tests read the app's saved
        // login, filter and balance values from it.
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Lets the main looper run, and background tasks finish, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds of wall-clock time. The condition is checked at least once even
        // if the deadline has already passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs callbacks posted to the main thread, such as AsyncTask results,
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("Timed out waiting");
            }
            // The short sleep gives background threads time to work between polls.
            Thread.sleep(20);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        // performClick calls the view's click listener at once. If the id is not among the
        // activity's views, this throws NullPointerException.
        activity.findViewById(id).performClick();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits until every task the app started has ended and its result has been shown. */
    protected static void settle() throws Exception {
        // Two rounds are needed because results shown in the first round can start new tasks, and
        // those queue behind the second marker.
        for (int round = 0; round < 2; round++) {
            boolean[] done = {false};
            // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this
            // marker runs only after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
            // waitFor idles the main looper while it waits, so the results those tasks post to the
            // screen are shown as well.
            waitFor(() -> done[0]);
        }
    }

    /** A new user in the backend: a copy of Layla (PIN 1234) with a fresh e-mail, changed as given. */
    protected static JSONObject freshUser(String... changes) throws Exception {
        // The toString round trip makes an independent copy, so the changes below leave user 1's
        // row unchanged. nanoTime keeps each e-mail address different from the others.
        JSONObject user = new JSONObject(web.store.find("users", "id", "1").toString())
                .put("email", "user" + System.nanoTime() + "@example.com");
        // changes holds key, value pairs; e.g. ("redeem_point", "150") sets the balance to "150".
        // An odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < changes.length; i += 2) {
            user.put(changes[i], changes[i + 1]);
        }
        // The object returned is the one passed to insert; the tests take the user's id and e-mail
        // from it.
        web.store.insert("users", user);
        return user;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The child fragment of the type, e.g. a tab of the main screen's tabs. */
    protected static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Only fragments in the parent's child manager are searched, in that manager's order, so
        // the first instance of the type wins.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** Waits until the activity starts another one, and starts that one in its turn. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // once. The array keeps the intent from inside the lambda for the checks below.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the first activity started is of another class.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Building with the started intent passes its extras on to the new activity.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Logs in through the login screen and returns the main screen it opens, once it has loaded. */
    protected static MainActivity logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Services the login screen started on creation run before typing, so their work is done
        // before the login request is sent.
        runStartedServices();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pass, password);
        tap(login, R.id.lay_login);
        return loaded(next(login, MainActivity.class));
    }

    /**
     * Waits until the main screen shows its four tabs and the loads they started have ended, as a
     * user acts on a loaded screen: their answers write the user's preferences again.
     */
    protected static MainActivity loaded(MainActivity main) throws Exception {
        // shown idles the looper on each poll, so fragment transactions committed since the last
        // poll are counted.
        waitFor(() -> shown(main) instanceof HomeTabsFragment && shown(main).getChildFragmentManager().getFragments().size() == 4);
        settle();
        return main;
    }

    /** Runs the services the app started, as Android would, e.g. the push service after a broadcast. */
    protected static void runStartedServices() throws Exception {
        // Idling first lets work posted to the main looper start its services before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the started-service queue, including services started while an earlier one was
        // running.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                // An intent with no component names no class to run, so it is skipped.
                continue;
            }
            // A started service that is not an IntentService throws ClassCastException here.
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            // handleIntent runs onHandleIntent on this thread, so the service's work is done when
            // the call returns.
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }

    /** The newest dialog on screen that holds the view. */
    protected static View dialogView(int id) {
        // Walks from the newest shown dialog backwards, so a dialog opened on top of another is
        // found first.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            // isShowing skips dialogs that have since been closed.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("No dialog shows the view");
    }

    /** Whether the image loader has fetched the image at the address. */
    protected static boolean imageLoaded(String url) {
        // Keys in the loader's memory cache are the image address followed by "_" and the target
        // size, so a prefix match finds the image at any size.
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            if (key.startsWith(url + "_")) {
                return true;
            }
        }
        return false;
    }

    /** The fragment shown on top of the main screen's content frame. */
    protected static Fragment shown(FragmentActivity activity) throws Exception {
        // Idling commits pending fragment transactions, so the result is the fragment the user
        // would see now.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
