/*
 * Robolectric tests drive the supplier screens end to end against web.store, the data the test
 * backend answers from. Each test logs in through home(), which waits until the home lists match
 * the store's table sizes. Navigation then chains through the helpers: discover() taps the
 * Cosmetics header, detail() clicks a supplier in Discover's All tab, and loaded() waits for the
 * profile and its queued background work before returning. web.store and
 * Constants.locationScreenOpened are static, so tests that change rows, properties or that flag
 * put them back in finally blocks before the next test runs.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorrirel.httpbeautyonclick.ae.beauty.AppTestCase;
import dorrirel.httpbeautyonclick.ae.beauty.GoogleMapActivity;
import dorrirel.httpbeautyonclick.ae.beauty.GoogleSearchForSearch;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverAllFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverFiveFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverFourFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverOneFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverThreeFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverTwoFragment;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.TouchImageView;
import dorrirel.httpbeautyonclick.database.BookmarkDbHelper;

public class SuppliersTest extends AppTestCase {

    /** Logs in and waits until the home tabs have loaded the suppliers and the banners. */
    private static MainActivity home(String email, String password) throws Exception {
        MainActivity main = logIn(email, password);
        // Sizes are read from the store at call time, so the wait also holds when a test has added
        // or removed rows before logging in. For example, the banner-free test empties the banners
        // table, and then this waits for zero coupons.
        int suppliers = web.store.table("suppliers").length();
        int banners = web.store.table("banners").length();
        waitFor(() -> main.allShops.size() == suppliers && main.coupons.size() == banners);
        return main;
    }

    /** Opens Discover from the Categories tab's Cosmetics header. */
    private static DiscoverFragment discover(MainActivity main) throws Exception {
        HomeFragment categories = child(shown(main), HomeFragment.class);
        tap(categories.getView(), R.id.lay_cat1);
        // Idling the main looper runs the fragment transaction the tap queued; without it,
        // findFragmentById could still return the Categories child.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the tap replaced lay_main's child with Discover; any other fragment
        // there throws ClassCastException.
        return (DiscoverFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.lay_main);
    }

    /** Opens the supplier's profile from Discover's "All" tab and waits for it to load. */
    private static SupplierDetailFragment detail(MainActivity main, String supplierId) throws Exception {
        ListView all = (ListView) child(discover(main), DiscoverAllFragment.class).getView().findViewById(R.id.listView);
        // The row's position in main.allShops is used as the adapter position, so this relies on
        // the All tab listing suppliers in the same order. When no supplier has the id, nothing is
        // clicked.
        for (int i = 0; i < main.allShops.size(); i++) {
            if (main.allShops.get(i).getSupplierId().equals(supplierId)) {
                // getView builds a detached row, and performClick runs that row's own click
                // listener rather than the ListView's item-click callback.
                all.getAdapter().getView(i, null, all).performClick();
            }
        }
        return loaded(main, supplierId);
    }

    /** Waits until the supplier's profile on top has loaded, as a user looks at it. */
    private static SupplierDetailFragment loaded(MainActivity main, String supplierId) throws Exception {
        waitFor(() -> shown(main) instanceof SupplierDetailFragment);
        SupplierDetailFragment detail = (SupplierDetailFragment) shown(main);
        // The check catches a click that opened the wrong supplier, because the profile reads its
        // id from the sup_id argument.
        assertEquals(supplierId, detail.getArguments().getString("sup_id"));
        // A filled store name alone is not enough: the loading dialog must also be gone before the
        // profile counts as loaded.
        waitFor(() -> !text(detail.getView(), R.id.store_name).isEmpty() && !detail.loadingDialog.isShowing());
        // A one-element array is used because a lambda cannot assign a local variable.
        // SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after every
        // task queued on it earlier has finished.
        boolean[] tasksDone = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksDone[0] = true); // after any second load the screen started
        waitFor(() -> tasksDone[0]);
        // Idling delivers the results those tasks posted to the main thread, so the returned view
        // shows their data.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void discoverListsTheSuppliersOfEachCategoryAndTheBanners() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        DiscoverFragment discover = discover(main);
        // Discover opens on page 2, which is DiscoverTwoFragment at index 2 of tabs below and the
        // list the test treats as Cosmetics.
        assertEquals(2, discover.viewPager.getCurrentItem());
        Class<?>[] tabs = {DiscoverAllFragment.class, DiscoverOneFragment.class, DiscoverTwoFragment.class,
                DiscoverThreeFragment.class, DiscoverFourFragment.class, DiscoverFiveFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ListView list = (ListView) child(discover, tabs[i].asSubclass(Fragment.class)).getView().findViewById(R.id.listView);
            // Tab 0 lists every supplier. Tab i lists the rows whose category_id is i as a string;
            // for example, tab 3 must show the count of rows with category_id "3".
            int expected = i == 0 ? web.store.table("suppliers").length() : web.store.rows("suppliers", "category_id", String.valueOf(i)).size();
            assertEquals(expected, list.getAdapter().getCount());
        }
        ListView cosmetics = (ListView) child(discover, DiscoverTwoFragment.class).getView().findViewById(R.id.listView);
        // Row 0 of the Cosmetics tab is supplier 2, as clicking it below shows. The expected
        // address, distance and 3.5 rating come from that supplier's stored data.
        View row = cosmetics.getAdapter().getView(0, null, cosmetics);
        assertEquals("Marina Walk, Dubai Marina, Dubai", text(row, R.id.text_sup_address));
        assertEquals("0.1 km away", text(row, R.id.text_distance));
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rate_bar)).getRating(), 0.01);

        ViewFlipper flipper = (ViewFlipper) discover.getView().findViewById(R.id.flipper);
        // The flipper holds one child per banner row.
        assertEquals(web.store.table("banners").length(), flipper.getChildCount());
        // Reaching child 1 without any call from the test shows that the flipper advances on its
        // own.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        flipper.setDisplayedChild(2);
        // A click acts on the banner currently displayed. Child 2 starts an activity carrying its
        // link as data, and child 1 opens supplier 4's profile inside the app.
        flipper.performClick();
        assertEquals("http://app-backend.example/tips", shadowOf(main).getNextStartedActivity().getDataString());
        flipper.setDisplayedChild(1);
        flipper.performClick();
        loaded(main, "4");
        // Back pops the profile so that Discover is on top again for the next click.
        main.onBackPressed();

        // The detached row built earlier keeps its listener after the navigation, so it still
        // opens supplier 2.
        row.performClick();
        loaded(main, "2");
        main.onBackPressed();

        tap(discover.getView(), R.id.lay_back);
        shadowOf(Looper.getMainLooper()).idle();
        // lay_back puts the Categories fragment back into lay_main.
        assertTrue(shown(main).getChildFragmentManager().findFragmentById(R.id.lay_main) instanceof HomeFragment);
    }

    @Test
    public void searchListsTheSuppliersWhoseNameOrDescriptionHoldsTheKeyword() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        DiscoverFragment discover = discover(main);
        tap(discover.getView(), R.id.lay_search);
        // The empty-key toast is checked at once, without waiting, so it must be shown during the
        // tap itself.
        assertEquals("Please enter search key", ShadowToast.getTextOfLatestToast());

        ((EditText) discover.getView().findViewById(R.id.text_name)).setText("nothing like this");
        tap(discover.getView(), R.id.lay_search);
        // The no-result toast comes after the search answers, so the test polls for it.
        waitFor(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) discover.getView().findViewById(R.id.text_name)).setText("henna");
        tap(discover.getView(), R.id.lay_search);
        waitFor(() -> shown(main) instanceof SearchResultFragment);
        ListView results = (ListView) shown(main).getView().findViewById(R.id.listView);
        // "henna" matches one supplier only, supplier 4, whose description checked in the profile
        // test contains the word.
        assertEquals(1, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();
        loaded(main, "4");
    }

    @Test
    public void discoverWithoutBannersIgnoresATapOnTheirAreaAndStopsTheirTimerWhenLeft() throws Exception {
        // Parsing the table's text gives a copy that does not change while the live table is
        // emptied below.
        JSONArray saved = new JSONArray(web.store.table("banners").toString());
        // Removing index 0 until the length is 0 empties the table in place.
        while (web.store.table("banners").length() > 0) {
            web.store.table("banners").remove(0);
        }
        try {
            MainActivity main = home("layla@example.com", "layla123");
            // The thread set is captured before Discover opens. A "Timer-" thread that appears
            // only afterwards therefore belongs to Discover; java.util.Timer names its threads
            // that way by default.
            List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
            DiscoverFragment discover = discover(main);
            List<Thread> timers = new ArrayList<>();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                    timers.add(thread);
                }
            }
            // Exactly one new timer is started, even when there are no banners to rotate.
            assertEquals(1, timers.size());
            discover.getView().findViewById(R.id.flipper).performClick();
            // With no banners, a click on the flipper leaves Discover in lay_main instead of
            // navigating.
            assertEquals(discover, shown(main).getChildFragmentManager().findFragmentById(R.id.lay_main));

            tap(discover.getView(), R.id.lay_back);
            shadowOf(Looper.getMainLooper()).idle();
            // Leaving Discover must stop the timer so its thread can end. Thread exit happens
            // asynchronously, so the test polls isAlive.
            waitFor(() -> !timers.get(0).isAlive());
        } finally {
            // The saved rows are appended to the now-empty table, which restores their original
            // order.
            for (int i = 0; i < saved.length(); i++) {
                web.store.table("banners").put(saved.get(i));
            }
        }
    }

    @Test
    public void supplierProfileShowsTheDetailsAndStartsItsActions() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        SupplierDetailFragment detail = detail(main, "4");
        View root = detail.getView();
        assertEquals("Jumeirah Beauty Lounge", text(root, R.id.text_name));
        assertEquals("Jumeirah Beach Road, Jumeirah 1, Dubai", text(root, R.id.text_addrs));
        assertEquals("TIMINGS - 09:00 AM to 10:00 PM", text(root, R.id.text_timings));
        assertEquals("Cash, Card", text(root, R.id.text_payment_option));
        assertEquals("Hair, nails, henna and bridal make-up for ladies.", text(root, R.id.text_detail));
        assertEquals("Ladies only\nValet parking\nWi-Fi", text(root, R.id.text_facilities));
        // Both review rows of supplier 4 are laid out directly inside lay_add_review.
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.lay_add_review)).getChildCount());
        // The counter shows position plus one over the gallery size, so the first page reads 1 / 2
        // and page index 1 reads 2 / 2.
        assertEquals("1 / 2", text(root, R.id.text_slider_count));
        ((ViewPager) root.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2 / 2", text(root, R.id.text_slider_count));
        waitFor(() -> imageLoaded("http://directory.example/multimedia/suppliers/gallery4.png"));

        tap(root, R.id.img_call);
        // getNextStartedActivity takes the oldest started intent not yet read, so each check must
        // follow its own tap in this order.
        assertEquals("tel:+97143440440", shadowOf(main).getNextStartedActivity().getDataString());
        tap(root, R.id.img_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // E-mail goes through a chooser, so the real intent sits in EXTRA_INTENT, and the '@' of
        // the mailto address is percent-encoded as %40.
        assertEquals("mailto:book%40jumeirahlounge.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        tap(root, R.id.img_website);
        assertEquals("http://jumeirahlounge.example", shadowOf(main).getNextStartedActivity().getDataString());
        tap(root, R.id.img_map);
        // Only the end of the map link is fixed: the destination is the supplier's coordinates.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("&daddr=25.2030,55.2430"));
        tap(root, R.id.lay_share);
        Intent[] share = new Intent[1];
        // The share starts only after work that the tap sets off, so the test polls. The array
        // lets the lambda keep the intent it took off the queue.
        waitFor(() -> (share[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Jumeirah Beauty Lounge, "));
        // The share carries a stream attachment as well as the text.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second helper opened on the same database sees the rows the profile's bookmark icon
        // writes.
        BookmarkDbHelper bookmarks = new BookmarkDbHelper(main);
        tap(root, R.id.img_bookmark);
        assertTrue(bookmarks.isBookmarked("4"));
        // The icon toggles, so a second tap removes the bookmark again.
        tap(root, R.id.img_bookmark);
        assertFalse(bookmarks.isBookmarked("4"));

        tap(root, R.id.lay_our_promotion);
        ListView promotions = (ListView) ((CompanyFragment) shown(main)).getView().findViewById(R.id.listview_feed);
        // The promotions list shows one row per product whose sup_id is 4.
        assertEquals(web.store.rows("products", "sup_id", "4").size(), promotions.getAdapter().getCount());
        main.onBackPressed();
        // Two backs pop the promotions list and then the profile, which leaves Discover on top,
        // where detail() starts from.
        main.onBackPressed();
        // Supplier 3 has no products by default (the promotions test inserts one to get a single
        // row), so the empty-promotions dialog appears instead of a list.
        tap(detail(main, "3").getView(), R.id.lay_our_promotion);
        assertEquals("No promotion at this time. Please check back another time.",
                ((TextView) dialogView(android.R.id.message)).getText().toString());
    }

    @Test
    public void ratingASupplierStoresTheUsersRating() throws Exception {
        JSONObject mine = null;
        for (JSONObject rating : web.store.rows("ratings", "sup_id", "4")) {
            // The last rating by user 1 for supplier 4 wins. stored below is an effectively final
            // copy, so the lambda and the finally block can use it.
            mine = rating.optString("user_id").equals("1") ? rating : mine;
        }
        JSONObject stored = mine;
        try {
            MainActivity main = home("layla@example.com", "layla123");
            SupplierDetailFragment detail = detail(main, "4");
            View root = detail.getView();
            tap(root, R.id.img_review);
            RatingBar stars = (RatingBar) dialogView(R.id.rate_bar);
            // The dialog starts at the rating already stored, 4.5.
            assertEquals(4.5f, stars.getRating(), 0.01);
            stars.setRating(3);
            dialogView(R.id.lay_submit).performClick();
            // The store keeps the rating as the float's text, so setting 3 is stored as "3.0".
            waitFor(() -> "3.0".equals(stored.optString("rate")) && !detail.loadingDialog.isShowing());
            tap(root, R.id.img_review);
            assertEquals(3f, ((RatingBar) dialogView(R.id.rate_bar)).getRating(), 0.01);
        } finally {
            // Putting 4.5 back restores the value the dialog showed at the start.
            stored.put("rate", "4.5");
        }
    }

    /** The reviews shown on the supplier's profile. */
    private static List<String> reviewsShown(View root) {
        List<String> texts = new ArrayList<>();
        ViewGroup reviews = (ViewGroup) root.findViewById(R.id.lay_add_review);
        // Visibility is part of the loop condition, so a hidden review layout yields an empty list
        // even when it still holds children.
        for (int i = 0; reviews.getVisibility() == View.VISIBLE && i < reviews.getChildCount(); i++) {
            texts.add(text(reviews.getChildAt(i), R.id.text_review_detail));
        }
        return texts;
    }

    @Test
    public void addingAReviewShowsItOnTheProfileAndInAllReviews() throws Exception {
        JSONObject older = new JSONObject().put("sup_id", "2").put("user_id", "2")
                .put("review", "The lip balm sample was a nice touch.").put("date", "2025-01-02 10:00:00");
        // This review by user 2 is inserted so that the profile lists other users' reviews next to
        // the one the test adds.
        web.store.insert("reviews", older);
        try {
            MainActivity main = home("layla@example.com", "layla123");
            SupplierDetailFragment detail = detail(main, "2");
            tap(detail.getView(), R.id.text_add_review);
            AddEditReviewFragment add = (AddEditReviewFragment) shown(main);
            ((EditText) add.getView().findViewById(R.id.edit_content)).setText("Friendly team and a great glow kit.");
            tap(add.getView(), R.id.lay_send);
            View root = loaded(main, "2").getView();
            // Three rows are expected, with the new review first.
            assertEquals(3, reviewsShown(root).size());
            assertEquals("Friendly team and a great glow kit.", reviewsShown(root).get(0));
            // The edit link appears once the logged-in user has a review on this supplier.
            assertEquals(View.VISIBLE, root.findViewById(R.id.text_edit_review).getVisibility());

            tap(root, R.id.text_all_review);
            ReviewFragment all = (ReviewFragment) shown(main);
            ListView list = (ListView) all.getView().findViewById(R.id.list_review);
            // The full list fills in asynchronously, so the test polls its count.
            waitFor(() -> list.getAdapter().getCount() == 3);
            assertEquals("Marina Glow Cosmetics", text(all.getView(), R.id.text_review_title));
        } finally {
            for (JSONObject review : web.store.rows("reviews", "sup_id", "2")) {
                // The inserted row is matched by identity, and the review this test added is
                // matched by user id 1, so other users' seeded reviews stay.
                if (review == older || review.optString("user_id").equals("1")) {
                    web.store.remove("reviews", review);
                }
            }
        }
    }

    @Test
    public void aReviewShorterThanTenCharactersIsRefused() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        tap(detail(main, "5").getView(), R.id.text_add_review);
        AddEditReviewFragment add = (AddEditReviewFragment) shown(main);
        ((EditText) add.getView().findViewById(R.id.edit_content)).setText("Too short");
        tap(add.getView(), R.id.lay_send);
        assertEquals("Review must contain at least 10 characters", ShadowToast.getTextOfLatestToast());
        // The form stays open, and no row for supplier 5 is stored.
        assertTrue(shown(main) instanceof AddEditReviewFragment);
        assertTrue(web.store.rows("reviews", "sup_id", "5").isEmpty());
    }

    @Test
    public void ownReviewCanBeEditedAndDeleted() throws Exception {
        JSONObject mine = new JSONObject().put("sup_id", "5").put("user_id", "1")
                .put("review", "Great reformer classes.").put("date", "2025-01-20 08:00:00");
        web.store.insert("reviews", mine);
        try {
            MainActivity main = home("layla@example.com", "layla123");
            tap(detail(main, "5").getView(), R.id.text_edit_review);
            AddEditReviewFragment edit = (AddEditReviewFragment) shown(main);
            EditText content = (EditText) edit.getView().findViewById(R.id.edit_content);
            // The edit form opens with the user's existing text already filled in.
            assertEquals("Great reformer classes.", content.getText().toString());
            content.setText("Great reformer classes, friendly coaches.");
            tap(edit.getView(), R.id.lay_send);
            View root = loaded(main, "5").getView();
            assertEquals(Collections.singletonList("Great reformer classes, friendly coaches."), reviewsShown(root));
            // Saving an edit replaces the row instead of adding one, so supplier 5 still has a
            // single review.
            assertEquals(1, web.store.rows("reviews", "sup_id", "5").size());

            tap(root, R.id.text_edit_review);
            tap(shown(main).getView(), R.id.lay_delete);
            assertEquals("Continue deleting review?", ((TextView) dialogView(android.R.id.message)).getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With the only review gone, the profile shows its no-review text.
            assertEquals(View.VISIBLE, loaded(main, "5").getView().findViewById(R.id.text_no_review).getVisibility());
            assertTrue(web.store.rows("reviews", "sup_id", "5").isEmpty());
        } finally {
            // Removing the row again is harmless when the test already deleted it through the
            // screen.
            web.store.remove("reviews", mine);
        }
    }

    @Test
    public void promotionsListTheSuppliersProductsAndOpenTheirPhotos() throws Exception {
        JSONObject promotion = new JSONObject().put("sup_id", "3").put("title", "Abaya week").put("c_id", "3")
                .put("description", "Two abayas for the price of one.").put("image", "product5.png").put("is_video", "0")
                .put("video", "").put("date", "2025-01-21 10:00:00")
                .put("otherimage", new JSONArray().put("product1.png").put("product1b.png"));
        web.store.insert("products", promotion);
        try {
            MainActivity main = home("layla@example.com", "layla123");
            tap(detail(main, "3").getView(), R.id.lay_our_promotion);
            ListView list = (ListView) shown(main).getView().findViewById(R.id.listview_feed);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Two abayas for the price of one.", text(row, R.id.text_description));
            assertEquals(View.VISIBLE, row.findViewById(R.id.lay_other_images).getVisibility());

            ((ViewGroup) row.findViewById(R.id.lay_add_other)).getChildAt(1).findViewById(R.id.image_other_item).performClick();
            PhotoViewFragment photos = (PhotoViewFragment) shown(main);
            ViewPager pager = (ViewPager) photos.getView().findViewById(R.id.viewPager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            waitFor(() -> imageLoaded("http://app.example/multimedia/products/product1b.png"));
            // Each page shows its photo in a TouchImageView.
            assertTrue(child(photos, PhotoViewFragment.PhotoPageFragment.class).getView().findViewById(R.id.image) instanceof TouchImageView);
        } finally {
            web.store.remove("products", promotion);
        }
    }

    @Test
    public void routeMapMarksTheTargetAndTheUserAndDrawsTheRoute() throws Exception {
        home("layla@example.com", "layla123");
        Intent start = new Intent(app(), GoogleMapActivity.class).putExtra("lat", "25.2030").putExtra("lon", "55.2430");
        try {
            // The activity reads lat and lon as string extras.
            GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, start).setup().get();
            GoogleMap[] shown = new GoogleMap[1];
            ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
            // The map arrives through getMapAsync, and the route is drawn later, so the test waits
            // for both the map and its single polyline.
            waitFor(() -> shown[0] != null && shown[0].getPolylines().size() == 1);
            // The target marker is added first and the user's marker second.
            assertEquals(2, shown[0].getMarkers().size());
            assertEquals(25.2030, shown[0].getMarkers().get(0).getPosition().latitude, 1e-6);
            assertEquals(25.08, shown[0].getMarkers().get(1).getPosition().latitude, 1e-6);
            // The route starts at the target's longitude and ends at the user's.
            List<LatLng> route = shown[0].getPolylines().get(0).getPoints();
            assertEquals(55.2430, route.get(0).longitude, 1e-5);
            assertEquals(55.14, route.get(route.size() - 1).longitude, 1e-5);
        } finally {
            Constants.locationScreenOpened = false; // as the main screen does when the user comes back
        }
    }

    @Test
    public void pickingASearchLocationStoresItAndReturnsOk() throws Exception {
        try {
            GoogleSearchForSearch search = Robolectric.buildActivity(GoogleSearchForSearch.class).setup().get();
            AutoCompleteTextView places = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_places);
            places.setText("Burj");
            // Suggestions arrive asynchronously; "Burj" yields one.
            waitFor(() -> places.getAdapter().getCount() == 1);
            places.showDropDown();
            // The suggestion list lives in a popup window, so it is reached through the latest
            // ListPopupWindow rather than the text field.
            ListView suggestions = shadowOf(app()).getLatestListPopupWindow().getListView();
            suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
            // Picking a place finishes the activity, which the test waits for before reading the
            // result code.
            waitFor(search::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            // The picked coordinates are stored as strings under the search keys.
            assertEquals("25.1972", prefs().getString(Constants.searchLatitudeKey, ""));
            assertEquals("55.2744", prefs().getString(Constants.searchLongitudeKey, ""));
            assertTrue(places.getText().toString().startsWith("Burj Khalifa"));
            // The stored address equals the text the pick wrote into the field.
            assertEquals(places.getText().toString(), prefs().getString(Constants.searchAddressKey, ""));
        } finally {
            Constants.locationScreenOpened = false; // as the main screen does when the user comes back
        }
    }

    @Test
    public void searchSuggestionsAreNoneBeforeAnAnswerAndAfterAFailedSearch() throws Exception {
        try {
            GoogleSearchForSearch search = Robolectric.buildActivity(GoogleSearchForSearch.class).setup().get();
            AutoCompleteTextView places = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_places);
            // Before any answer the adapter is empty.
            assertEquals(0, places.getAdapter().getCount());
            places.setText("Burj");
            waitFor(() -> places.getAdapter().getCount() == 1);
            System.setProperty("stubs.places", "stubs/unreachable.tsv"); // Places cannot be reached
            places.setText("Marina");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error contacting API"));
            // A failed search leaves no old suggestions behind: the "Burj" result is gone.
            assertEquals(0, places.getAdapter().getCount());
        } finally {
            System.clearProperty("stubs.places");
            Constants.locationScreenOpened = false; // as the main screen does when the user comes back
        }
    }

    @Test
    public void promotionsKeepTheirPhotosWhenTheAppComesBackAfterBeingClosed() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        tap(detail(main, "1").getView(), R.id.lay_our_promotion);
        Bundle state = new Bundle();
        // Saving the state and then writing and reading it through a Parcel forces real
        // marshalling, as after the process is killed. Reading with MainActivity's class loader
        // lets the app's own Parcelable classes be rebuilt.
        new Instrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(MainActivity.class.getClassLoader());
        parcel.recycle();
        // A new MainActivity is built from the same intent and the restored bundle, as the system
        // does when the app comes back.
        ActivityController<MainActivity> restart = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(restored);
        MainActivity again = restart.get();
        shadowOf(Looper.getMainLooper()).idle();
        CompanyFragment company = null;
        // The restored fragments are searched by type; if there are several CompanyFragments, the
        // last one listed wins.
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompanyFragment) {
                company = (CompanyFragment) fragment;
            }
        }
        ListView list = (ListView) company.getView().findViewById(R.id.listview_feed);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(FeedTest.post("1"), text(row, R.id.text_description));
        // The extra photos survive the restore along with the description.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_other_images).getVisibility());
        tap(row, R.id.main_image);
        assertTrue(shown(again) instanceof PhotoViewFragment);
        settle();
        // Ending the rebuilt activity's lifecycle stops it from running on into later tests.
        restart.pause().stop().destroy();
    }

    @Test
    public void aSupplierProfileAnsweredAfterTheDeviceTurnedKeepsTheApp() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        ListView cosmetics = (ListView) child(shown(main), HomeFragment.class).getView().findViewById(R.id.cosmetics_perfumes_list);
        waitFor(() -> cosmetics.getAdapter() != null && cosmetics.getAdapter().getCount() > 0);
        // The click, the idle and the recreate all run inside the block, so recreate always
        // happens before that answer. settle() then lets it arrive on the rebuilt screen; the test
        // passes as long as nothing throws.
        synchronized (web.store) { // the profile is answered once the screen has been rebuilt
            cosmetics.getAdapter().getView(0, null, cosmetics).findViewById(R.id.img_category).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.recreate();
        }
        settle();
    }

    @Test
    public void aSupplierTheServerNoLongerHasOpensAnEmptyProfile() throws Exception {
        MainActivity main = home("layla@example.com", "layla123");
        ListView all = (ListView) child(discover(main), DiscoverAllFragment.class).getView().findViewById(R.id.listView);
        JSONObject gone = web.store.find("suppliers", "id", "5");
        // After the rename no store row has id 5, but main.allShops still lists it from the
        // earlier load, so the row below can still be clicked.
        gone.put("id", "closed"); // taken off the server after the list was loaded
        try {
            for (int i = 0; i < main.allShops.size(); i++) {
                if (main.allShops.get(i).getSupplierId().equals("5")) {
                    all.getAdapter().getView(i, null, all).performClick();
                }
            }
            SupplierDetailFragment detail = (SupplierDetailFragment) shown(main);
            waitFor(() -> !detail.loadingDialog.isShowing());
            settle();
            assertTrue(shown(main) instanceof SupplierDetailFragment);
            // The profile stays on top and its scroll view is shown even though no supplier data
            // came back.
            assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.scroll_main).getVisibility());
        } finally {
            // Restoring id 5 makes the supplier findable again for later tests.
            gone.put("id", "5");
        }
    }
}
