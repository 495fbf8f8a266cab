/*
 * Robolectric tests that drive the logged-in main screen through its More and profile screens, the
 * contact form, the notification list and push handling, checking the widgets as well as what
 * reached web.store and the shared preferences. Each test logs in, often as a user made by
 * freshUser, and moves between screens by tapping views of whichever fragment shown() returns.
 * Server answers are awaited by polling until a stored field changes and no progress dialog is
 * showing. Several tests hold the lock on web.store while recreating the activity, so a reply can
 * arrive only after the screen has been rebuilt.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import dorrirel.httpbeautyonclick.ae.beauty.AppTestCase;
import dorrirel.httpbeautyonclick.ae.beauty.LoginActivity;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class ProfileTest extends AppTestCase {
    /**
     * Reads the email and password from the user's own row, so a user made by freshUser can log in
     * directly.
     */
    private static MainActivity logInAs(JSONObject user) throws Exception {
        return logIn(user.getString("email"), user.getString("password"));
    }

    /** Taps the profile icon of the main screen and returns the More screen it opens. */
    private static MoreFragment openMore(MainActivity main) throws Exception {
        // Waiting first makes the tap reach the main screen once it has finished loading, not one
        // still behind a progress dialog.
        waitFor(ProfileTest::settled);
        tap(shown(main).getView(), R.id.profile_icon);
        return (MoreFragment) shown(main);
    }

    /**
     * Reaches the profile only through the More screen, so it gets openMore's wait too; the cast
     * fails if the tap opened any other screen.
     */
    private static ProfileFragment openProfile(MainActivity main) throws Exception {
        tap(openMore(main).getView(), R.id.lay_profile);
        return (ProfileFragment) shown(main);
    }

    /**
     * optString yields an empty string for a missing field, so waiting for "" on an absent field
     * ends at once; otherwise the loop needs both the value and a settled screen.
     */
    private static void awaitField(JSONObject user, String field, String value) throws Exception {
        waitFor(() -> value.equals(user.optString(field)) && settled());
    }

    /** Whether no loading dialog is on screen, so the screens' server calls are answered. */
    private static boolean settled() {
        // Only ProgressDialogs that are still showing block; dismissed ones and other dialogs,
        // such as the settings or interest dialogs, do not.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** Swipes the row to the left, as a finger would, and taps the Delete button that comes out. */
    private static void swipeAndDelete(ListView list, int position) {
        // getChildAt counts visible children only, so the adapter position is shifted by the first
        // visible position; a row scrolled out of view gives null and the method fails.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long time = SystemClock.uptimeMillis();
        // The gesture starts 10 pixels in from the right edge at the row's vertical middle, then
        // moves left 30 pixels every 10 ms for ten steps, so the ACTION_UP at 110 ms lands 300
        // pixels left of the start.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x - step * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Idling the main looper runs the posted swipe animation and layout, so the Delete button
        // is shown before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> buttons = new ArrayList<>();
        row.findViewsWithText(buttons, "Delete", View.FIND_VIEWS_WITH_TEXT);
        // The row must hold exactly one Delete view and it must be visible, so a swipe that did
        // not open the row fails here instead of clicking a hidden button.
        assertEquals(1, buttons.size());
        assertTrue(buttons.get(0).isShown());
        buttons.get(0).performClick();
    }

    /**
     * Delivers a push as Android does: a RECEIVE broadcast to the app's manifest receiver, which starts
     * the push service. On a device a receiver that an activity registered is called with that activity
     * as its context; the host passes the sender's context, so the main screen's receiver is handed
     * the main screen.
     */
    private static void push(MainActivity main, String message) throws Exception {
        // Each registered receiver whose class is nested in MainActivity is swapped for a wrapper
        // that forwards to it with main as the context; all other receivers are left untouched.
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = registered.broadcastReceiver;
            if (receiver.getClass().getEnclosingClass() == MainActivity.class) {
                registered.broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        receiver.onReceive(main, intent);
                    }
                };
            }
        }
        // The category is the app's package name so the broadcast matches the manifest receiver's
        // filter; runStartedServices then runs the push service that receiver starts.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app().getPackageName());
        push.putExtra("message", message);
        app().sendBroadcast(push);
        runStartedServices();
    }

    /** Opens the notifications the way the app does: from the dialog a push brings up. */
    private static NotificationFragment openNotifications(MainActivity main) throws Exception {
        push(main, "New offers for you");
        // The push brings up the most recent dialog, and its positive button switches the main
        // screen to the notification list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationFragment notifications = (NotificationFragment) shown(main);
        // The list counts as ready only once the fragment's adapter is set and the loading dialog
        // is gone.
        waitFor(() -> notifications.adapter != null && settled());
        return notifications;
    }

    private static TextView row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a child view, so positions
        // outside the visible area can be read too.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_title);
    }

    @Test
    public void moreShowsItsDialogsAndKeepsTheInterests() throws Exception {
        // Accessories and Fashion start off, and the loop below flips every switch; these starting
        // values set the section visibilities checked at the end.
        JSONObject user = freshUser("allow_category_Accessories", "0", "allow_category_Fashion", "0");
        MainActivity main = logInAs(user);
        MoreFragment more = openMore(main);

        // The earn-points and settings dialogs are only opened and closed; the push switch is
        // toggled once before OK.
        tap(more.getView(), R.id.lay_earn_point);
        dialogView(R.id.ok).performClick();
        tap(more.getView(), R.id.lay_setting);
        dialogView(R.id.sb_push).performClick();
        dialogView(R.id.ok).performClick();

        tap(more.getView(), R.id.tv_interest);
        int[] switches = {R.id.sb_jewelry, R.id.sb_cosmetics, R.id.sb_fashion, R.id.sb_Beauty, R.id.sb_aesthetic};
        String[] fields = {"allow_category_Accessories", "allow_category_Cosmetics", "allow_category_Fashion",
                "allow_category_Beauty", "allow_category_Aesthetic"};
        for (int i = 0; i < switches.length; i++) {
            SwitchButton button = (SwitchButton) dialogView(switches[i]);
            // The awaited value is the opposite of the switch's current state: a checked switch is
            // stored as "0" after the click, an unchecked one as "1". For example, Accessories
            // starts at "0", so its switch is unchecked and the loop waits for "1".
            String now = button.isChecked() ? "0" : "1";
            button.performClick();
            awaitField(user, fields[i], now);
        }
        dialogView(R.id.ok).performClick();
        // Cosmetics was flipped in the loop, and its new value must also be in the preferences.
        assertEquals("0", prefs().getString(Constants.allowCosmeticsKey, ""));

        main.onBackPressed();
        View categories = child(shown(main), HomeFragment.class).getView();
        int[] sections = {R.id.cat1, R.id.cat2, R.id.cat3, R.id.cat4, R.id.cat5};
        // After going back, the home screen's five sections are read in order: the first three
        // must be hidden and the last two shown.
        int[] expected = {View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(expected[i], categories.findViewById(sections[i]).getVisibility());
        }
    }

    @Test
    public void interestSavedAfterTheScreenTurnedIsKept() throws Exception {
        JSONObject user = freshUser();
        MainActivity main = logInAs(user);
        tap(openMore(main).getView(), R.id.tv_interest);
        synchronized (web.store) { // the change is answered once the screen has been rebuilt
            dialogView(R.id.sb_fashion).performClick();
            main.recreate();
        }
        // settle lets the held reply arrive after the rebuild; both the server row and the
        // preferences must still receive the switched-off value.
        settle();
        assertEquals("0", user.getString("allow_category_Fashion"));
        assertEquals("0", prefs().getString(Constants.allowFashionKey, ""));
    }

    @Test
    public void profileEditsAreSentKeptAndCounted() throws Exception {
        // An empty phone and an all-zero birth date leave the profile incomplete, so the progress
        // starts at 2250/3000 and must reach 3000/3000 once these are filled in.
        JSONObject user = freshUser("phone", "", "birth_date", "0000-00-00");
        MainActivity main = logInAs(user);
        ProfileFragment profile = openProfile(main);
        View root = profile.getView();
        TextView progress = (TextView) root.findViewById(R.id.textView);
        assertEquals("2250/3000", progress.getText().toString());

        tap(root, R.id.phone_edit);
        ((EditText) root.findViewById(R.id.edit_phone_number)).setText("0509998877");
        tap(root, R.id.email_edit);
        String email = "renamed" + System.nanoTime() + "@example.com";
        ((EditText) root.findViewById(R.id.edit_email)).setText(email);
        tap(root, R.id.dob_edit);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June, and the stored date is
        // "1990-6-15" with no zero padding.
        picker.updateDate(1990, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitField(user, "birth_date", "1990-6-15");
        assertEquals("0509998877", user.getString("phone"));
        assertEquals(email, user.getString("email"));
        assertEquals("3000/3000", progress.getText().toString());

        tap(root, R.id.button_male);
        awaitField(user, "gender", "male");
        ((Spinner) root.findViewById(R.id.edit_emirate)).setSelection(3);
        awaitField(user, "emirate", "Sharjah");
        ((Spinner) root.findViewById(R.id.edit_self_employed)).setSelection(3);
        awaitField(user, "profession", "Other");
        root.findViewById(R.id.sb_fashion).performClick();
        awaitField(user, "allow_category_Fashion", "0");

        tap(root, R.id.tv_change_pin);
        ((EditText) root.findViewById(R.id.edit_pin)).setText("567");
        tap(root, R.id.lay_done);
        assertEquals("Enter 4 digit PIN", ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.edit_pin)).setText("5678");
        tap(root, R.id.lay_done);
        awaitField(user, "pin", "5678");

        assertEquals("5678", prefs().getString(Constants.userPinKey, ""));
        assertEquals("0509998877", prefs().getString(Constants.phoneNumberKey, ""));
        assertEquals("Sharjah", prefs().getString(Constants.emirateKey, ""));
        assertEquals("0", prefs().getString(Constants.allowFashionKey, ""));
    }

    @Test
    public void profileShownAgainPostsNothingAndStillSavesASwitch() throws Exception {
        JSONObject user = freshUser("allow_category_Fashion", "0");
        MainActivity main = logInAs(user);
        tap(openProfile(main).getView(), R.id.redeem);
        waitFor(ProfileTest::settled);
        // Snapshot of the user row once the redeem screen has settled; after going back to the
        // profile the row must be identical, so showing the profile again posts nothing.
        String stored = user.toString();
        main.onBackPressed();
        settle();
        waitFor(ProfileTest::settled);
        assertEquals(stored, user.toString());

        // Fashion started at "0", so one click turns it on; Accessories still reading "1" shows
        // the save left the other switches unchanged.
        shown(main).getView().findViewById(R.id.sb_fashion).performClick();
        awaitField(user, "allow_category_Fashion", "1");
        assertEquals("1", user.getString("allow_category_Accessories"));
    }

    @Test
    public void profilePhotoFromTheCameraIsUploadedAndShown() throws Exception {
        JSONObject user = freshUser("image", "");
        MainActivity main = logInAs(user);
        ProfileFragment profile = openProfile(main);
        tap(profile.getView(), R.id.image_profile);
        dialogView(R.id.btn_camera).performClick();

        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app never runs; instead a 40x40 JPEG is written to the path the app passed to
        // the camera, and RESULT_OK is delivered with no data, as after a capture to a given
        // output.
        File photo = new File(CommonUtils.capturedImageUri.getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // The upload gives the user an image name; that file must then exist in the store's media,
        // be saved in the preferences and be loaded from the users multimedia URL.
        waitFor(() -> !user.optString("image").isEmpty() && settled());
        String image = user.getString("image");
        assertTrue(web.store.media("users/" + image).isFile());
        assertEquals(image, prefs().getString(Constants.profileImageKey, ""));
        waitFor(() -> imageLoaded("http://app-backend.example/multimedia/users/" + image));
    }

    @Test
    public void contactUsSendsTheQuery() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        ProfileFragment profile = openProfile(main);
        tap(profile.getView(), R.id.lay_contact);
        View form = shown(main).getView();
        // A seeded user, whose form comes with the name already filled in.
        assertEquals("Layla Hassan", ((EditText) form.findViewById(R.id.edit_name)).getText().toString());
        // nanoTime makes the query unique, so find returns this run's message and not one stored
        // earlier.
        String query = "Do you open on Fridays? " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("0501234567");
        ((EditText) form.findViewById(R.id.edit_query)).setText(query);
        tap(form, R.id.lay_done);

        waitFor(() -> "We will respond you soon".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject message = web.store.find("contacts", "query", query);
        assertEquals("1", message.getString("user_id"));
        assertEquals("layla@example.com", message.getString("email"));
        assertEquals("0501234567", message.getString("mobile"));
        // Once the message is sent, the app returns to the screen the form was opened from.
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void contactUsAnsweredAfterTheScreenTurnedIsSent() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        tap(openMore(main).getView(), R.id.lay_contact);
        View form = shown(main).getView();
        String query = "Is parking free? " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("0501234567");
        ((EditText) form.findViewById(R.id.edit_query)).setText(query);
        synchronized (web.store) { // the message is answered once the screen has been rebuilt
            tap(form, R.id.lay_done);
            main.recreate();
        }
        settle();
        // The stored row shows that a reply held until after recreate still leaves the message
        // saved.
        assertEquals("1", web.store.find("contacts", "query", query).getString("user_id"));
    }

    @Test
    public void contactUsRefusesABadEmailOrMobile() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        tap(openMore(main).getView(), R.id.lay_contact);
        View form = shown(main).getView();
        EditText email = (EditText) form.findViewById(R.id.edit_email);
        EditText mobile = (EditText) form.findViewById(R.id.edit_mobile);
        // The row count taken before any attempt lets the end check that no refused form was
        // stored.
        int messages = web.store.table("contacts").length();

        email.setText("layla@example");
        tap(form, R.id.lay_done);
        assertEquals("Please Enter Valid Email Address", email.getError().toString());
        // A mixed-case address with a hyphenated, multi-part domain passes the email check, so the
        // error moves to the mobile field, which is still empty.
        email.setText("Layla.H@Mail-2.example.co.uk");
        tap(form, R.id.lay_done);
        assertEquals("Please Enter 10 Digit Mobile No.", mobile.getError().toString());
        email.setText("layla@example.com");
        tap(form, R.id.lay_done);
        assertEquals("Please Enter 10 Digit Mobile No.", mobile.getError().toString());

        // Idling runs anything still posted before the stored rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(messages, web.store.table("contacts").length());
        assertTrue(shown(main) instanceof ContactUsFragment);
    }

    @Test
    public void notificationsListNewestFirstReloadAndOpen() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        NotificationFragment notifications = openNotifications(main);
        ListView list = (ListView) notifications.getView().findViewById(R.id.list_notification);
        // The seeded user has three notifications, listed newest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bridal henna package", row(list, 0).getText().toString());
        assertEquals("Welcome!", row(list, 2).getText().toString());
        waitFor(() -> imageLoaded("http://shop.example/multimedia/suppliers/supplier4.png"));

        // Its added_date is later than the seeded rows, so it sorts first; its relative image src
        // must appear absolute in the detail page.
        JSONObject news = new JSONObject().put("user_id", "1").put("subject", "Spa weekend").put("status", "0")
                .put("message", "<p>Two nights</p><img src=\"/multimedia/userfiles/image/spa.png\"/>")
                .put("added_date", "2030-01-01 10:00:00");
        web.store.insert("notifications", news);
        // The finally block removes the inserted row even when an assertion fails, so other tests
        // still see only the seeded notifications.
        try {
            notifications.onRefresh();
            waitFor(() -> list.getAdapter().getCount() == 4);
            assertEquals("Spa weekend", row(list, 0).getText().toString());
        } finally {
            web.store.remove("notifications", news);
        }

        // Row 0, the inserted notification, opens its detail screen with the same title.
        list.performItemClick(null, 0, 0);
        NotificationDetailFragment detail = (NotificationDetailFragment) shown(main);
        assertEquals("Spa weekend", ((TextView) detail.getView().findViewById(R.id.text_title)).getText().toString());
        WebView page = (WebView) detail.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("src=\"http://media.example/multimedia/userfiles/image/spa.png\""));

        main.onBackPressed();
        // After going back the same list is reused; row 1 must lead to a CompanyFragment, which is
        // awaited because it loads.
        list.performItemClick(null, 1, 1);
        waitFor(() -> shown(main) instanceof CompanyFragment);
    }

    @Test
    public void swipedNotificationIsDeleted() throws Exception {
        JSONObject user = freshUser();
        // Both rows belong to the fresh user; "Kept news" has the later date, so it sits at
        // position 0 and the swipe at position 1 removes "Old news".
        web.store.insert("notifications", new JSONObject().put("user_id", user.getString("id")).put("subject", "Old news")
                .put("status", "0").put("message", "<p>Old</p>").put("added_date", "2024-01-01 10:00:00"));
        JSONObject kept = new JSONObject().put("user_id", user.getString("id")).put("subject", "Kept news")
                .put("status", "0").put("message", "<p>Kept</p>").put("added_date", "2024-02-01 10:00:00");
        web.store.insert("notifications", kept);
        MainActivity main = logInAs(user);
        NotificationFragment notifications = openNotifications(main);
        ListView list = (ListView) notifications.getView().findViewById(R.id.list_notification);
        assertEquals(2, list.getAdapter().getCount());

        swipeAndDelete(list, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        List<JSONObject> left = web.store.rows("notifications", "user_id", user.getString("id"));
        assertEquals(1, left.size());
        assertEquals("Kept news", left.get(0).getString("subject"));
    }

    @Test
    public void pushShowsTheNotificationAndTheDialogThatOpensTheList() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        push(main, "Your coupon is ready");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push must post notification 1, whose text is the pushed message.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Your coupon is ready", shadowOf(notification).getContentText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(main) instanceof NotificationFragment);

        // Sending the notification's content intent must start MainActivity, and a MainActivity
        // built from that intent must end on the notification list.
        notification.contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitFor(() -> shown(fromPush) instanceof NotificationFragment);
    }

    @Test
    public void logOutClearsThePreferencesAndReturnsToLogIn() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        tap(openMore(main).getView(), R.id.lay_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm handler, which starts the login screen and finishes main.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The id key being gone shows the preferences were cleared.
        assertFalse(prefs().contains(Constants.idKey));
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationsLoadingAsTheDeviceTurnsKeepTheApp() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        push(main, "New offers for you");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        synchronized (web.store) { // the list is answered once the screen has been rebuilt
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No assertion follows; the list's reply reaches only the rebuilt screen, and the test
        // passes when settle completes without an exception.
        settle();
    }
}
