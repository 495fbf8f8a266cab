/*
 * Robolectric tests of the logged-in shell: the four tabs, back navigation across tabs and screens
 * stacked over them, the admin posts on the home tab, and the categories tab with its banners,
 * carousels, search and bookmarks. Each test logs in through AppTestCase and reads both the views
 * and web.store. Tests that change stored rows, such as the slider, admin_posts or a slide's
 * sup_id, restore them in finally blocks or by index, because the other tests count those tables.
 * Helpers bannerPage and swipeLeft find a banner page and fake a horizontal drag.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import dorrirel.httpbeautyonclick.ae.beauty.AppTestCase;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.FixedDurationScroller;
import dorrirel.httpbeautyonclick.database.BookmarkDbHelper;

public class MainScreenTest extends AppTestCase {

    /**
     * Banner pages are child fragments of the categories fragment; the one whose "position"
     * argument matches is returned, and an AssertionError is thrown when none matches.
     */
    static View bannerPage(HomeFragment categories, int position) {
        for (Fragment page : categories.getChildFragmentManager().getFragments()) {
            if (page instanceof SupplierFragment && page.getArguments().getInt("position") == position) {
                return page.getView();
            }
        }
        throw new AssertionError("No banner page " + position);
    }

    static void swipeLeft(View view) {
        // Idling one second first lets pending layout and animation work finish, so the drag
        // starts from a settled pager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The drag starts 10 px from the right edge and moves left by width/12 every 10 ms for ten
        // steps, then lifts at width/6 after 110 ms; e.g. with width 1200 it goes 1190, 1090
        // through 190, and lifts at 200, a fast long fling that turns one page.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, view.getWidth() - 10 - step * view.getWidth() / 12f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, view.getWidth() / 6f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainShellShowsFourTabsThatSwitchByTapSwipeAndBack() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        assertTrue(shown(main) instanceof HomeTabsFragment);
        // Login is expected to have saved the latitude in the app's preferences, and only its
        // first five characters are compared.
        assertEquals("25.08", main.getSharedPreferences(main.getString(R.string.app_name), 0).getString(
                dorrirel.httpbeautyonclick.ae.utility.Constants.latitudeKey, "").substring(0, 5));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        waitFor(() -> imageLoaded("http://salonapp.example/multimedia/users/layla.png"));

        swipeLeft(MainActivity.viewPager);
        // One swipe from the first tab lands on index 1, and tapping the fourth tab's view jumps
        // to index 3.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        assertEquals(3, MainActivity.viewPager.getCurrentItem());

        // Back from any other tab returns to tab 0, and only a back pressed on tab 0 finishes the
        // activity.
        main.onBackPressed();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheScreenOverTheTabsThenGoesToTheFirstTabAndLeaves() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        Fragment tabs = shown(main);
        View categoriesTab = (View) ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).getCustomView().getParent();
        categoriesTab.performClick();
        View categories = child(tabs, HomeFragment.class).getView();
        // Opening the first category puts a DiscoverFragment into the tabs fragment's own lay_main
        // container; the idle lets that child transaction commit.
        tap(categories, R.id.lay_cat1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.lay_main) instanceof DiscoverFragment);
        main.onBackPressed();
        // The first back empties that container, and only the next one moves the pager to tab 0.
        assertEquals(null, tabs.getChildFragmentManager().findFragmentById(R.id.lay_main));
        main.onBackPressed();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        categoriesTab.performClick();
        ListView cosmetics = (ListView) categories.findViewById(R.id.cosmetics_perfumes_list);
        cosmetics.getAdapter().getView(0, null, cosmetics).findViewById(R.id.img_category).performClick();
        assertTrue(shown(main) instanceof SupplierDetailFragment);
        settle();
        main.onBackPressed();
        // A supplier screen opened from the carousel sits over the tabs, so back must bring back
        // the same tabs fragment instance before the tab and exit steps.
        assertEquals(tabs, shown(main));
        main.onBackPressed();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutPinIsAskedToSetOneInMore() throws Exception {
        // Copies user 1 with a unique email and pin "0", so this account logs in with the same
        // password but counts as having no pin.
        JSONObject user = new JSONObject(web.store.find("users", "id", "1").toString())
                .put("email", "nopin" + System.nanoTime() + "@example.com").put("pin", "0");
        web.store.insert("users", user);
        MainActivity main = logIn(user.getString("email"), "layla123");
        // The dialog's ok button is expected to open the More screen, where the pin is set.
        dialogView(R.id.ok).performClick();
        assertTrue(shown(main) instanceof MoreFragment);
    }

    @Test
    public void homeTabListsTheAdminPostsAndReloadsThem() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        HomeAdminFragment home = child(shown(main), HomeAdminFragment.class);
        ListView list = (ListView) home.getView().findViewById(R.id.admin_feed_list);
        int posts = web.store.table("admin_posts").length();
        waitFor(() -> list.getAdapter().getCount() == posts);

        // Appends a copy of the first admin post; after the reload the list must grow by one, and
        // remove(posts) then drops that appended last entry by its index.
        web.store.insert("admin_posts", new JSONObject(web.store.table("admin_posts").getJSONObject(0).toString()));
        home.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == posts + 1);
        web.store.table("admin_posts").remove(posts);
    }

    @Test
    public void homeTabShowsNothingWhenThereAreNoAdminPosts() throws Exception {
        // Keeps a copy of the admin posts, then empties the table so that login finds none; the
        // finally block puts each saved post back in order.
        JSONArray saved = new JSONArray(web.store.table("admin_posts").toString());
        while (web.store.table("admin_posts").length() > 0) {
            web.store.table("admin_posts").remove(0);
        }
        try {
            MainActivity main = logIn("layla@example.com", "layla123");
            ListView list = (ListView) child(shown(main), HomeAdminFragment.class).getView().findViewById(R.id.admin_feed_list);
            // The "load" preference turning false marks the finished load, after which an empty
            // list is the final state, not a pending one.
            waitFor(() -> !prefs().getBoolean("load", true));
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            for (int i = 0; i < saved.length(); i++) {
                web.store.table("admin_posts").put(saved.get(i));
            }
        }
    }

    @Test
    public void categoriesTabShowsBannersAndCarouselsAndReloads() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        HomeFragment categories = child(shown(main), HomeFragment.class);
        int slides = web.store.table("slider").length();
        waitFor(() -> categories.bannerPager.getChildCount() > 0);
        assertEquals(slides, categories.bannerPager.getAdapter().getCount());
        // mScroller is private in ViewPager, so reflection is the only way to check that the
        // banner pager got a FixedDurationScroller.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(categories.bannerPager) instanceof FixedDurationScroller);
        // Ten seconds of idle time must advance the banner exactly once, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, categories.bannerPager.getCurrentItem());

        ListView cosmetics = (ListView) categories.getView().findViewById(R.id.cosmetics_perfumes_list);
        // The cosmetics carousel must hold one entry per supplier with category_id "2", and
        // main.topBrands must match that size.
        waitFor(() -> cosmetics.getAdapter() != null && cosmetics.getAdapter().getCount() == web.store.rows("suppliers", "category_id", "2").size());
        assertEquals(cosmetics.getAdapter().getCount(), main.topBrands.size());

        // After one extra slide and a reload, topBrands must still equal the carousel count, so a
        // reload replaces the brands instead of adding to them.
        web.store.table("slider").put(new JSONObject(web.store.table("slider").getJSONObject(0).toString()));
        categories.onRefresh();
        waitFor(() -> categories.bannerPager.getAdapter().getCount() == slides + 1);
        web.store.table("slider").remove(slides);
        settle();
        assertEquals(cosmetics.getAdapter().getCount(), main.topBrands.size());

        cosmetics.getAdapter().getView(0, null, cosmetics).findViewById(R.id.img_category).performClick();
        assertTrue(shown(main) instanceof SupplierDetailFragment);
    }

    @Test
    public void categoriesFollowTheInterestsOpenDiscoverAndSuggestPlaces() throws Exception {
        // A fresh user with the four allow_category flags set to "0" should see only the first
        // category section; all others must be GONE.
        JSONObject user = freshUser("allow_category_Accessories", "0", "allow_category_Fashion", "0",
                "allow_category_Beauty", "0", "allow_category_Aesthetic", "0");
        MainActivity main = logIn(user.getString("email"), user.getString("password"));
        HomeFragment categories = child(shown(main), HomeFragment.class);
        View root = categories.getView();
        int[] sections = {R.id.cat1, R.id.cat2, R.id.cat3, R.id.cat4, R.id.cat5};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, root.findViewById(sections[i]).getVisibility());
        }

        tap(root, R.id.lay_search_unshow);
        AutoCompleteTextView search = (AutoCompleteTextView) root.findViewById(R.id.edit_search);
        // Typing a place must bring back suggestions even for this user.
        search.setText("Marina");
        waitFor(() -> search.getAdapter().getCount() > 0);

        tap(root, R.id.lay_cat1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main).getChildFragmentManager().findFragmentById(R.id.lay_main) instanceof DiscoverFragment);
    }

    @Test
    public void bannerOpensTheSupplierOrItsPromotions() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        HomeFragment categories = child(shown(main), HomeFragment.class);
        settle();
        // Banner page 0 leads to a supplier's details, while page 1 leads to a CompanyFragment;
        // settle lets each screen finish before back is pressed.
        bannerPage(categories, 0).findViewById(R.id.image).performClick();
        assertTrue(shown(main) instanceof SupplierDetailFragment);

        settle();
        main.onBackPressed();
        bannerPage(categories, 1).findViewById(R.id.image).performClick();
        settle();
        assertTrue(shown(main) instanceof CompanyFragment);
    }

    @Test
    public void bannerTappedDuringAReloadOrForAShopNoLongerListedLeavesTheTabs() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        HomeFragment categories = child(shown(main), HomeFragment.class);
        // The banner is tapped while the reload is still running, and the tabs must stay shown
        // instead of a detail screen.
        categories.onRefresh();
        bannerPage(categories, 1).findViewById(R.id.image).performClick();
        settle();
        assertTrue(shown(main) instanceof HomeTabsFragment);

        // getJSONObject returns the stored slide itself, so setting sup_id to "99" changes what
        // the next reload serves; the finally block puts the old value back.
        JSONObject slide = web.store.table("slider").getJSONObject(1);
        String shop = slide.getString("sup_id");
        slide.put("sup_id", "99");
        try {
            categories.onRefresh();
            settle();
            bannerPage(categories, 1).findViewById(R.id.image).performClick();
            settle();
            assertTrue(shown(main) instanceof HomeTabsFragment);
        } finally {
            slide.put("sup_id", shop);
        }
    }

    @Test
    public void bookmarksListTheSavedSuppliers() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        HomeFragment categories = child(shown(main), HomeFragment.class);
        tap(categories.getView(), R.id.lay_bookmark);
        // With no saved bookmarks, tapping only shows a toast and opens no screen.
        assertEquals("No Bookmark Data!", ShadowToast.getTextOfLatestToast());

        BookmarkDbHelper bookmarks = new BookmarkDbHelper(main);
        // Two supplier ids saved through BookmarkDbHelper must come back as a two-row list on the
        // bookmark screen.
        bookmarks.insertBookmark("2");
        bookmarks.insertBookmark("4");
        tap(categories.getView(), R.id.lay_bookmark);
        BookmarkFragment shownBookmarks = (BookmarkFragment) shown(main);
        ListView list = (ListView) shownBookmarks.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void aProfilePictureFailingAfterTheDeviceTurnedKeepsTheApp() throws Exception {
        // The fresh user's picture is set to "removed.png", so loading it is expected to fail.
        JSONObject user = freshUser("image", "removed.png");
        // Pausing the loader holds the request, so it is still pending when recreate rebuilds the
        // activity; resume lets it run against the rebuilt screen.
        ImageLoader.getInstance().pause(); // a slow network: the picture still loads when the device turns
        try {
            logIn(user.getString("email"), "layla123").recreate();
        } finally {
            ImageLoader.getInstance().resume();
        }
        // There is no assertion; waiting one second of wall time lets the failing load finish, and
        // the test passes if the app does not throw meanwhile.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end); // the picture's load fails meanwhile
    }
}
