/*
 * Drives the coupon features through the app's screens as a logged-in user and checks both what is
 * shown and what the web service's store holds afterwards. Each test logs in through AppTestCase.
 * It then reaches the Coupons tab, the filter screen, a redeem dialog, or the profile's voucher
 * and redeemed-coupon screens through the private helpers, and reads rows, field errors and
 * toasts. Tests that change a balance or add redemptions do so for a user made by freshUser, so
 * the seeded users keep their values for later tests. A row added to the shared store is removed
 * again in a finally block.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorrirel.httpbeautyonclick.ae.beauty.AppTestCase;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class CouponsTest extends AppTestCase {
    /** Taps the Coupons tab and waits until its list holds the coupons. */
    private static ListView couponsTab(MainActivity main) throws Exception {
        // The Coupons tab is at index 1. Its custom view sits inside the clickable tab view, so
        // the click is sent to the parent.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        // The tab's content is a CouponsFragment held as a child of the main screen's shown
        // fragment.
        ListView list = (ListView) child(shown(main), CouponsFragment.class).getView().findViewById(R.id.coupon_list);
        // The expected count is every stored row of type Coupon, so the wait ends only when the
        // list has loaded them all.
        int coupons = web.store.rows("coupons", "type", "Coupon").size();
        // The adapter is null until the first answer has been shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == coupons);
        return list;
    }

    /** Taps the profile icon, then Profile in the More screen, and waits until it has settled. */
    private static ProfileFragment openProfile(MainActivity main) throws Exception {
        // The profile icon opens the More screen, which is where lay_profile is found next.
        tap(shown(main).getView(), R.id.profile_icon);
        tap(shown(main).getView(), R.id.lay_profile);
        // settle lets the profile's loads finish before the fragment is returned.
        settle();
        return (ProfileFragment) shown(main);
    }

    /** The texts of the view with the id in each row the list shows on screen. */
    private static List<String> shownRows(ListView list, int id) {
        // Idling first lets the list lay out rows for its current adapter data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Only rows laid out on screen are children of the list, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** The row on screen whose coupon_value reads the text. */
    private static View row(ListView list, String value) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.coupon_value).equals(value)) {
                return list.getChildAt(i);
            }
        }
        // The message lists the values that are shown, which tells a missing row apart from a list
        // that has not loaded yet.
        throw new AssertionError("No row " + value + " in " + shownRows(list, R.id.coupon_value));
    }

    /** Taps the views of the filter screen with the ids, then Apply, and waits until the screen has closed. */
    private static void applyFilter(MainActivity main, View filter, int... ids) throws Exception {
        // Taps run in the order given, so a clear placed first resets the choices before the later
        // taps set new ones.
        for (int id : ids) {
            tap(filter, id);
        }
        tap(filter, R.id.btn_apply_filter);
        // Apply replaces the filter screen; once another fragment is on top, Apply has been
        // handled.
        waitFor(() -> !(shown(main) instanceof CouponFilterFragment));
    }

    private static void typeIn(View view, String text) {
        ((EditText) view).setText(text);
    }

    private static String error(View view) {
        // Returns null when the field shows no error.
        CharSequence error = ((EditText) view).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void couponsTabListsSearchesAndReloadsTheCoupons() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        ListView list = couponsTab(main);
        View first = row(list, "20%");
        // Redeeming the 20% coupon earns 30 points; the redeem test below relies on this figure.
        assertEquals("Earn 30 points", text(first, R.id.coupon_status));
        // The image is in the memory cache only after the row's image load has run.
        waitFor(() -> imageLoaded("http://salonhub.example/multimedia/suppliers/supplier1.png"));

        tap(first, R.id.iv_map);
        Uri map = shadowOf(main).getNextStartedActivity().getData();
        // The map icon starts an intent whose daddr parameter carries the coupon's coordinates.
        assertEquals("25.2697,55.2963", map.getQueryParameter("daddr"));
        // Sharing stores the picture through AppTestCase's MediaStoreProvider, whose answer
        // supplies the stream address checked below.
        tap(first, R.id.iv_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));

        CouponsFragment coupons = child(shown(main), CouponsFragment.class);
        typeIn(coupons.getView().findViewById(R.id.edit_search_keyword), "3");
        // Typing "3" leaves only the 25% row; clearing the text restores the full list.
        assertEquals(Arrays.asList("25%"), shownRows(list, R.id.coupon_value));
        typeIn(coupons.getView().findViewById(R.id.edit_search_keyword), "");
        assertEquals(web.store.rows("coupons", "type", "Coupon").size(), list.getAdapter().getCount());

        // A copy of coupon 2 with price 35 is added for the refresh to find.
        JSONObject added = new JSONObject(web.store.find("coupons", "id", "2").toString()).put("price", "35");
        web.store.insert("coupons", added);
        try {
            coupons.onRefresh();
            waitFor(() -> list.getAdapter().getCount() == web.store.rows("coupons", "type", "Coupon").size());
            // Every stored row that the Coupons list does not show (all coupons minus those
            // listed) is expected in main.recentServices.
            assertEquals(web.store.all("coupons").size() - list.getAdapter().getCount(), main.recentServices.size());
        } finally {
            // Removed in finally because the store is shared with the class's later tests, even
            // when an assertion here fails.
            web.store.remove("coupons", added);
        }

        // The logo opens the supplier's detail screen; settle lets its loads end within this test.
        tap(row(list, "20%"), R.id.logo);
        assertTrue(shown(main) instanceof SupplierDetailFragment);
        settle();
    }

    @Test
    public void filterShowsOnlyTheMatchingCouponsAndIsKept() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        ListView list = couponsTab(main);
        tap(child(shown(main), CouponsFragment.class).getView(), R.id.iv_filter);
        // The filter icon puts the filter screen on top, so the shown fragment's view is the
        // filter screen.
        View filter = shown(main).getView();
        // Beauty salons with 25% or more within 20 km of Dubai Marina: Jumeirah (50%), not Sharjah (30%, 45 km)
        applyFilter(main, filter, R.id.sb_Beauty, R.id.txt_25, R.id.txt_20km);
        assertEquals(Arrays.asList("50%"), shownRows(list, R.id.coupon_value));
        // The choices are saved in the preferences: 25 from txt_25 and 20 from txt_20km.
        assertTrue(prefs().getBoolean("filter_beauty_salon", false));
        assertEquals(25, prefs().getInt("filter_max_price", 0));
        assertEquals(20, prefs().getInt("filter_max_km", 0));

        tap(child(shown(main), CouponsFragment.class).getView(), R.id.iv_filter);
        filter = shown(main).getView();
        // Reopened, the filter screen shows the saved choice still checked.
        assertTrue(((CompoundButton) filter.findViewById(R.id.sb_Beauty)).isChecked());
        applyFilter(main, filter, R.id.txt_clear_filter);
        assertEquals(web.store.rows("coupons", "type", "Coupon").size(), list.getAdapter().getCount());
        // With the filter cleared, the full list returns in its usual order, 20% first.
        assertEquals("20%", shownRows(list, R.id.coupon_value).get(0));

        // Cleared, then Beauty Salon turned off: the other four within 20 km, not Jumeirah's 50%
        tap(child(shown(main), CouponsFragment.class).getView(), R.id.iv_filter);
        filter = shown(main).getView();
        applyFilter(main, filter, R.id.txt_clear_filter, R.id.sb_Beauty, R.id.txt_20km);
        assertEquals(Arrays.asList("15%"), shownRows(list, R.id.coupon_value));
        assertFalse(prefs().getBoolean("filter_beauty_salon", true));
    }

    @Test
    public void redeemingACouponTakesBothPinsAndEarnsItsPoints() throws Exception {
        // A new user with 150 points, so the balance change belongs to this test alone.
        JSONObject user = freshUser("redeem_point", "150");
        MainActivity main = logIn(user.getString("email"), "layla123");
        tap(row(couponsTab(main), "20%"), R.id.tv_redeem);
        typeIn(dialogView(R.id.edit_user_pin), "1234");
        // The user's PIN must be accepted through submit before the shop PIN field is used.
        dialogView(R.id.submit).performClick();
        // The shop PIN is supplier 1's, which this coupon's redemption accepts.
        typeIn(dialogView(R.id.edit_admin_pin), web.store.find("suppliers", "id", "1").getString("pin"));
        dialogView(R.id.redeem_now).performClick();
        waitFor(() -> "Coupon redeem Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // 150 points plus the coupon's 30 gives 180.
        assertEquals("180", user.getString("redeem_point"));
        // Exactly one redemption is stored for this user, and it is for coupon 1.
        List<JSONObject> redeemed = web.store.rows("redemptions", "user_id", user.getString("id"));
        assertEquals(1, redeemed.size());
        assertEquals("1", redeemed.get(0).getString("coupon_id"));
    }

    @Test
    public void aWrongUserOrShopPinIsRefused() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        // Counted beforehand, so any stored redemption would show up as a change.
        int redemptions = web.store.all("redemptions").size();
        tap(row(couponsTab(main), "20%"), R.id.tv_redeem);
        // 4321 is not the user's PIN, 1234.
        typeIn(dialogView(R.id.edit_user_pin), "4321");
        dialogView(R.id.submit).performClick();
        assertEquals("Please Enter Valid Pin", error(dialogView(R.id.edit_user_pin)));
        // A refused user PIN keeps the shop PIN section hidden.
        assertEquals(View.GONE, dialogView(R.id.adminpin_layout).getVisibility());

        typeIn(dialogView(R.id.edit_user_pin), "1234");
        dialogView(R.id.submit).performClick();
        // Supplier 2's PIN is refused for this coupon.
        typeIn(dialogView(R.id.edit_admin_pin), web.store.find("suppliers", "id", "2").getString("pin"));
        dialogView(R.id.redeem_now).performClick();
        assertEquals("Please Enter Valid Pin", error(dialogView(R.id.edit_admin_pin)));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the dialog with the shop PIN field is still the latest one, so a refusal
        // leaves it open.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_admin_pin));
        assertEquals(redemptions, web.store.all("redemptions").size());
    }

    @Test
    public void pointsBuyAVoucherAndTheBalanceFollows() throws Exception {
        JSONObject user = freshUser("redeem_point", "150");
        MainActivity main = logIn(user.getString("email"), "layla123");
        ProfileFragment profile = openProfile(main);
        // The profile shows the balance that was given to freshUser.
        assertEquals("150", text(profile.getView(), R.id.available_point_tv));
        tap(profile.getView(), R.id.redeem);
        ListView vouchers = (ListView) shown(main).getView().findViewById(R.id.list);
        // Both vouchers are listed, the 100-point one first.
        assertEquals(Arrays.asList("100 Points", "60 Points"), shownRows(vouchers, R.id.coupon_value));

        tap(row(vouchers, "60 Points"), R.id.tv_redeem);
        typeIn(dialogView(R.id.edit_user_pin), "1234");
        // A voucher takes only the user's PIN, so redeem_now is pressed without submit.
        dialogView(R.id.redeem_now).performClick();
        waitFor(() -> "Voucher redeem Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // 150 minus 60 gives 90, both in the store and in the saved preferences.
        assertEquals("90", user.getString("redeem_point"));
        assertEquals("90", prefs().getString(Constants.redeemPointKey, ""));
    }

    @Test
    public void aBalanceOfExactlyTheVoucherPointsBuysIt() throws Exception {
        // A balance of 60 equals the voucher's price, the edge of the balance check; 60 minus 60
        // leaves 0.
        JSONObject user = freshUser("redeem_point", "60");
        MainActivity main = logIn(user.getString("email"), "layla123");
        tap(openProfile(main).getView(), R.id.redeem);
        ListView vouchers = (ListView) shown(main).getView().findViewById(R.id.list);
        tap(row(vouchers, "60 Points"), R.id.tv_redeem);
        typeIn(dialogView(R.id.edit_user_pin), "1234");
        dialogView(R.id.redeem_now).performClick();
        waitFor(() -> "Voucher redeem Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", user.getString("redeem_point"));
    }

    @Test
    public void aPinTooLongForANumberIsRefusedAsInvalid() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        tap(row(couponsTab(main), "20%"), R.id.tv_redeem);
        // Eleven digits exceed int's largest value, 2147483647; such a PIN gets the same error as
        // a wrong PIN.
        typeIn(dialogView(R.id.edit_user_pin), "12345678901");
        dialogView(R.id.submit).performClick();
        assertEquals("Please Enter Valid Pin", error(dialogView(R.id.edit_user_pin)));
        typeIn(dialogView(R.id.edit_user_pin), "1234");
        dialogView(R.id.submit).performClick();
        // The shop PIN field refuses a number of that length in the same way.
        typeIn(dialogView(R.id.edit_admin_pin), "41010000000");
        dialogView(R.id.redeem_now).performClick();
        assertEquals("Please Enter Valid Pin", error(dialogView(R.id.edit_admin_pin)));
        // Cancel closes the coupon dialog before the voucher path is tried.
        dialogView(R.id.cancel).performClick();

        tap(openProfile(main).getView(), R.id.redeem);
        ListView vouchers = (ListView) shown(main).getView().findViewById(R.id.list);
        tap(row(vouchers, "60 Points"), R.id.tv_redeem);
        // The voucher dialog refuses a user PIN of that length too.
        typeIn(dialogView(R.id.edit_user_pin), "12340000000");
        dialogView(R.id.redeem_now).performClick();
        assertEquals("Please Enter Valid Pin", error(dialogView(R.id.edit_user_pin)));
    }

    @Test
    public void tooFewPointsForAVoucherAreRefused() throws Exception {
        // A seeded user whose balance is 40, below the voucher's 60.
        MainActivity main = logIn("omar@example.com", "omar1234");
        tap(openProfile(main).getView(), R.id.redeem);
        ListView vouchers = (ListView) shown(main).getView().findViewById(R.id.list);
        tap(row(vouchers, "60 Points"), R.id.tv_redeem);
        // The refusal comes at the tap, before any PIN has been entered.
        assertEquals("You don't have that much point to redeem this voucher", ShadowToast.getTextOfLatestToast());
        // The stored balance is unchanged.
        assertEquals("40", web.store.find("users", "id", "2").getString("redeem_point"));
    }

    /** Logs in a new user who has redeemed one coupon and opens the redeemed coupons, loaded. */
    private static MainActivity openOneRedeemedCoupon() throws Exception {
        JSONObject user = freshUser("redeem_point", "150");
        // One redemption of coupon 3, worth 40 points, is stored for the new user before login, so
        // the list holds exactly that row.
        web.store.insert("redemptions", new JSONObject().put("user_id", user.getString("id")).put("coupon_id", "3")
                .put("sup_id", "3").put("points", "40").put("date", "2025-02-01 10:00:00"));
        MainActivity main = logIn(user.getString("email"), "layla123");
        tap(openProfile(main).getView(), R.id.edit_redeem_coupon);
        ListView list = (ListView) shown(main).getView().findViewById(R.id.coupon_list);
        // The arrival of the single row marks the list as loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return main;
    }

    @Test
    public void redeemedCouponsListWhatTheUserRedeemed() throws Exception {
        MainActivity main = openOneRedeemedCoupon();
        RedeemedCouponFragment redeemed = (RedeemedCouponFragment) shown(main);
        View row = row((ListView) redeemed.getView().findViewById(R.id.coupon_list), "25%");
        // The row shows the points of the stored redemption.
        assertEquals("Earn 40 points", text(row, R.id.coupon_status));

        tap(row, R.id.logo);
        assertTrue(shown(main) instanceof SupplierDetailFragment);
        // Lets the detail screen's loads end within this test.
        settle();
    }

    @Test
    public void withNoRedeemedCouponsTheScreenSaysSoAndGoesBack() throws Exception {
        MainActivity main = logIn(freshUser("redeem_point", "150").getString("email"), "layla123");
        tap(openProfile(main).getView(), R.id.edit_redeem_coupon);
        // A new user has no redemptions, so the screen shows this toast and returns to the
        // profile.
        waitFor(() -> "Till now you have't redeem any coupon".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof ProfileFragment);
        settle();
    }

    @Test
    public void leavingRedeemedCouponsWhileTheyReloadKeepsTheApp() throws Exception {
        MainActivity main = openOneRedeemedCoupon();
        RedeemedCouponFragment redeemed = (RedeemedCouponFragment) shown(main);
        // While the store's lock is held, the reload waits for its answer.
        synchronized (web.store) { // the reload is answered after the user has gone back
            redeemed.onRefresh();
            // Back is tapped while the reload is still waiting.
            tap(redeemed.getView(), R.id.lay_back);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, settle lets the late answer arrive for a screen that has
        // already been left.
        settle();
        assertTrue(shown(main) instanceof ProfileFragment);
    }
}
