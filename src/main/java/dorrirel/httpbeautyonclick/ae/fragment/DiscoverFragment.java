/*
 * Shows a discover screen with category tabs over six paged child lists, a rotating coupon banner
 * and a keyword search. onCreate reads the enabled-category flags and builds the dialog;
 * onCreateView builds the pager, tabs and icons; onActivityCreated selects the starting tab, wires
 * the back and search clicks and starts the banner timer. A search posts the saved location to a
 * web service, keeps matching suppliers in MainActivity.nearbyShops and opens the result screen.
 * The banner timer is shared state: it is cancelled when the view is destroyed and when the screen
 * is left for a supplier or the search results.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverAllFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverFiveFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverFourFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverOneFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverThreeFragment;
import dorrirel.httpbeautyonclick.ae.fragment.discover.DiscoverTwoFragment;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomViewPager;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by updateTabIcons and the selection listener, so both must
     * run after the view is inflated.
     */
    private TabLayout tabLayout;
    CustomViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog loadingDialog;
    ImageLoader imageLoader;
    /**
     * Inflated once per view, then set as custom tab views; each holds one of the icon ImageViews
     * below.
     */
    View allTab, cosmeticTab, aestheticTab, fashionTab, beautyTab, accessoriesTab;
    ImageView fashionIcon, allIcon, beautyIcon, aestheticIcon, accessoriesIcon, cosmeticIcon;
    /**
     * Holds one title for "All" plus one for each enabled category, in the order the flags are
     * checked in onCreate. The pager itself always has six pages.
     */
    String[] tabTitles;
    /**
     * Starts at 1 because "All" is always counted; onCreate adds one for each flag stored as "1".
     */
    int tabCount = 1;
    RelativeLayout backLayout, searchLayout;
    EditText searchText;
    ViewFlipper bannerFlipper;
    String categoryId;
    /**
     * Built by the search click as a comma-separated list. handleResponse matches category ids
     * against it with String.contains.
     */
    String selectedCategories = "";
    /**
     * Trimmed search text. A supplier passes the filter when its name or description contains it;
     * the match is case-sensitive.
     */
    String searchKeyword = "";
    /**
     * A new Timer is made on each setupBanners call. Once cancelled, a Timer cannot be
     * rescheduled.
     */
    Timer timer;
    /**
     * Both values are milliseconds, so the first banner change comes after 7 s and later changes
     * every 7 s.
     */
    int initialDelay = 7000;
    int period = 7000;



    /**
     * Needs six tabs to exist. setupWithViewPager creates them from the adapter's fixed count of
     * 6, so this must run after it. The order maps positions to categories: 0 All, 1 accessories,
     * 2 cosmetics, 3 fashion, 4 beauty, 5 aesthetic. The selection listener depends on the same
     * mapping.
     */
    private void updateTabIcons() {
        if (tabLayout != null) {
            tabLayout.getTabAt(0).setCustomView(allTab);
            tabLayout.getTabAt(1).setCustomView(accessoriesTab);
            tabLayout.getTabAt(2).setCustomView(cosmeticTab);
            tabLayout.getTabAt(3).setCustomView(fashionTab);
            tabLayout.getTabAt(5).setCustomView(aestheticTab);
            tabLayout.getTabAt(4).setCustomView(beautyTab);
        }
    }

    /**
     * The task's field initializer captures the activity when the task is constructed here, on the
     * main thread, before doInBackground runs.
     */
    private void sendLocationUpdate() {
        new LocationUpdateTask().execute();
    }

    /**
     * Builds one ImageView per coupon, in coupon order. The click handler depends on that order: a
     * child's index in the flipper is the index of its coupon.
     */
    private void setupBanners() {

        bannerFlipper.removeAllViews();
        for (int i = 0; i < ((MainActivity) getActivity()).coupons.size(); i++) {

            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A value containing "http" is loaded as a full URL; anything else is treated as a
            // file name and appended to the banner base path.
            if (((MainActivity) getActivity()).coupons.get(i).getImage().contains("http")) {
                imageLoader.displayImage(((MainActivity) getActivity()).coupons.get(i).getImage(), imageView);
            } else {
                imageLoader.displayImage("http://salon-app.example/multimedia/banner/" + ((MainActivity) getActivity()).coupons.get(i).getImage(), imageView);
            }
            if (bannerFlipper != null) {
                bannerFlipper.addView(imageView);
            }
        }

        // Rotates the banners on the main thread at a fixed rate
        final Handler handler = new Handler();
        // Runs on the main thread because the Handler was created in setupBanners, which runs from
        // onActivityCreated. The null checks cover ticks that arrive after the view or activity is
        // gone but before the timer is cancelled.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (bannerFlipper != null && getActivity() != null) {
                    bannerFlipper.setInAnimation(getActivity(), R.anim.fade_in);
                    bannerFlipper.setOutAnimation(getActivity(), R.anim.fade_out);
                    bannerFlipper.showNext();
                }
            }
        };

        // TimerTask runs on a background thread, so it only posts the runnable and never touches
        // the flipper itself.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, initialDelay, period);

        bannerFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns -1 when there is no current child, for example when there are no
                // coupons. The guard stops that value being used as a list index.
                int currentChild = bannerFlipper.indexOfChild(bannerFlipper.getCurrentView());
                if (currentChild < 0) return;
                if (!TextUtils.isEmpty(((MainActivity) getActivity()).coupons.get(currentChild).getUrl()) && (((MainActivity) getActivity()).coupons.get(currentChild).getUrl().contains("http://") || ((MainActivity) getActivity()).coupons.get(currentChild).getUrl().contains("https://"))) {
                    Uri uri = Uri.parse(((MainActivity) getActivity()).coupons.get(currentChild).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(((MainActivity) getActivity()).coupons.get(currentChild).getSupplierId())) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFragment(BannerTargetFragment.newInstance(((MainActivity) getActivity()).coupons.get(currentChild).getSupplierId(), ((MainActivity) getActivity()).coupons.get(currentChild).getTitle()), true, false);
                    }
                    // Stops the rotation because the screen is being replaced. Opening a URL
                    // leaves the timer running.
                    timer.cancel();
                }
            }
        });

    }

    /**
     * The id is stored as a string and parsed in onActivityCreated as a tab position 0–5. For
     * example, "3" opens on the Fashion tab.
     */
    public static Fragment newInstance(String catId) {

        DiscoverFragment discoverFragment = new DiscoverFragment();

        Bundle args = new Bundle();
        args.putString("select_catId", catId);
        discoverFragment.setArguments(args);
        return discoverFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);


        backLayout= (RelativeLayout) rootView.findViewById(R.id.lay_back);
        searchLayout=(RelativeLayout)rootView.findViewById(R.id.lay_search);
        searchText=(EditText) rootView.findViewById(R.id.text_name);

        bannerFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);

        // These tab views are inflated without a parent, so their layout params are not applied
        // until TabLayout attaches them as custom views.
        allTab = inflater.inflate(R.layout.tab_all, null);
        fashionTab = inflater.inflate(R.layout.tab_fashion, null);
        aestheticTab = inflater.inflate(R.layout.tab_aesthetic, null);
        beautyTab = inflater.inflate(R.layout.tab_beauty, null);
        cosmeticTab = inflater.inflate(R.layout.tab_cosmetic, null);
        accessoriesTab = inflater.inflate(R.layout.tab_accessories, null);

        // Every icon starts in its black variant; the block after updateTabIcons turns the
        // selected tab's icon pink.
        allIcon = (ImageView) allTab.findViewById(R.id.iv_all);
        allIcon.setImageResource(R.drawable.all_black);
        fashionIcon = (ImageView) fashionTab.findViewById(R.id.iv_fashion);
        fashionIcon.setImageResource(R.drawable.fashion_black);
        aestheticIcon = (ImageView) aestheticTab.findViewById(R.id.iv_aesthetic_fitnes);
        aestheticIcon.setImageResource(R.drawable.aesthetic_black);
        beautyIcon = (ImageView) beautyTab.findViewById(R.id.iv_beauty_salon);
        beautyIcon.setImageResource(R.drawable.beauty_black);
        cosmeticIcon = (ImageView) cosmeticTab.findViewById(R.id.iv_cosmetics_perfumes);
        cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
        accessoriesIcon = (ImageView) accessoriesTab.findViewById(R.id.iv_accessories);
        accessoriesIcon.setImageResource(R.drawable.accessories_black);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(true);
        // A limit of 6 keeps all six category pages alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Creates one tab per adapter page and uses getPageTitle as each tab's text. The custom
        // views set next are shown in place of that text.
        tabLayout.setupWithViewPager(viewPager);


        updateTabIcons();

        // The listener is not attached yet, so the first selected tab's icon is highlighted by
        // hand here. If the screen opens with category "0", selecting tab 0 again only triggers
        // onTabReselected, which is empty, so this pink icon is the only highlight.
        if (tabLayout.getSelectedTabPosition() == 0) {
            allIcon.setImageResource(R.drawable.all_pink);
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            accessoriesIcon.setImageResource(R.drawable.accessories_pink);
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            cosmeticIcon.setImageResource(R.drawable.cosmetic_pink);
        } else if (tabLayout.getSelectedTabPosition() == 3) {
            fashionIcon.setImageResource(R.drawable.fashion_pink);
        } else if (tabLayout.getSelectedTabPosition() == 4) {
            beautyIcon.setImageResource(R.drawable.beauty_pink);
        } else if (tabLayout.getSelectedTabPosition() == 5) {
            aestheticIcon.setImageResource(R.drawable.aesthetic_pink);
        }

        // Sets exactly one icon pink and the other five black. Position 4 falls to the final else
        // branch, which highlights beauty, so positions 0–5 are all covered.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tabLayout.getSelectedTabPosition() == 0) {
                    allIcon.setImageResource(R.drawable.all_pink);
                    accessoriesIcon.setImageResource(R.drawable.accessories_black);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
                    fashionIcon.setImageResource(R.drawable.fashion_black);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_black);
                    beautyIcon.setImageResource(R.drawable.beauty_black);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    allIcon.setImageResource(R.drawable.all_black);
                    accessoriesIcon.setImageResource(R.drawable.accessories_pink);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
                    fashionIcon.setImageResource(R.drawable.fashion_black);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_black);
                    beautyIcon.setImageResource(R.drawable.beauty_black);
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    allIcon.setImageResource(R.drawable.all_black);
                    accessoriesIcon.setImageResource(R.drawable.accessories_black);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_pink);
                    fashionIcon.setImageResource(R.drawable.fashion_black);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_black);
                    beautyIcon.setImageResource(R.drawable.beauty_black);
                } else if (tabLayout.getSelectedTabPosition() == 3) {
                    allIcon.setImageResource(R.drawable.all_black);
                    accessoriesIcon.setImageResource(R.drawable.accessories_black);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
                    fashionIcon.setImageResource(R.drawable.fashion_pink);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_black);
                    beautyIcon.setImageResource(R.drawable.beauty_black);
                } else if (tabLayout.getSelectedTabPosition() == 5) {
                    allIcon.setImageResource(R.drawable.all_black);
                    accessoriesIcon.setImageResource(R.drawable.accessories_black);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
                    fashionIcon.setImageResource(R.drawable.fashion_black);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_pink);
                    beautyIcon.setImageResource(R.drawable.beauty_black);
                } else {
                    // Reached for position 4, the beauty tab, since every other position has its
                    // own branch.
                    allIcon.setImageResource(R.drawable.all_black);
                    accessoriesIcon.setImageResource(R.drawable.accessories_black);
                    cosmeticIcon.setImageResource(R.drawable.cosmetic_black);
                    fashionIcon.setImageResource(R.drawable.fashion_black);
                    aestheticIcon.setImageResource(R.drawable.aesthetic_black);
                    beautyIcon.setImageResource(R.drawable.beauty_pink);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }


    /**
     * loadingDialog is created in onCreate, so this must not be called before onCreate runs. The
     * isShowing check stops a second show while a request is already in flight.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            // Called after show because ProgressDialog builds its own layout when first shown.
            // Setting the custom layout afterwards replaces that layout.
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts the saved search location in the background, then on the main thread rebuilds
     * MainActivity.nearbyShops from the reply and either reports no results or opens
     * SearchResultFragment. The loading dialog brackets the whole request.
     */
    class LocationUpdateTask extends AsyncTask<Void, Void, String> {

        JSONObject response;
        /**
         * Captured when the task is constructed. sendRequest uses it off the main thread to read
         * the same preferences file the fragment uses.
         */
        Context context = getActivity();

        /**
         * Returns null if the URL cannot be built or the helper returns null. handleResponse turns
         * null into a "Failed" toast.
         */
        protected String sendRequest(Void... voids) {
            String result = null;
            HttpHelper httpHelper = new HttpHelper();
            SharedPreferences prefs=context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            String userId=prefs.getString(Constants.idKey,"");
            URL url = null;
            try {
                url = new URL("http://salon-app.example/webservice/locationupdate.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", userId));
                // Missing values fall back to "0.0" for both coordinates and to the literal text
                // "null" for the address, so all four parameters are always sent.
                nameValuePairs.add(new BasicNameValuePair("lat", prefs.getString(Constants.searchLatitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("long", prefs.getString(Constants.searchLongitudeKey, "0.0")));
                nameValuePairs.add(new BasicNameValuePair("loc", prefs.getString(Constants.searchAddressKey, "null")));


                result = httpHelper.post(url, nameValuePairs);
            }
            return result;
        }

        /**
         * Runs on the main thread. hideLoading at the end is reached on success, on the no-result
         * path, on a null response and after a JSONException, so the dialog is always dismissed.
         */
        protected void handleResponse(String response) {
            if (response != null) {
                try {
                    if (getActivity() != null) {
                        // The previous results are cleared before parsing. A malformed reply
                        // therefore still leaves the list empty rather than holding stale
                        // suppliers.
                        if (((MainActivity) getActivity()).nearbyShops.size() > 0) {
                            ((MainActivity) getActivity()).nearbyShops.clear();
                        }
                        this.response = new JSONObject(response);
                        if (getActivity() != null) {
                            JSONArray results = this.response.getJSONArray("supplier");
                            // Keep suppliers in a selected category whose text contains the search key
                            for (int i = 0; i < results.length(); i++) {
                                BookmarkItem bookmark = new BookmarkItem(results.getJSONObject(i));
                                // Category ids are matched by substring. For example, id "4" is
                                // kept because "1, 2, 3, 4, 5, 6, " contains "4", but it still
                                // needs its name or description to contain the keyword.
                                if (selectedCategories.contains(bookmark.getCategoryId()) && (bookmark.getDescription().contains(searchKeyword) || bookmark.getName().contains(searchKeyword))) {

                                    ((MainActivity) getActivity()).nearbyShops.add(bookmark);
                                }
                            }
                        }
                       // An empty filtered list only shows a toast; the search screen stays, and
                       // so does the banner timer.
                       if( ((MainActivity) getActivity()).nearbyShops.size()==0){
                           Toast.makeText(getActivity(), "No Result Found", Toast.LENGTH_LONG).show();
                       }
                        else {
                           ((MainActivity) getActivity()).showFragment(new SearchResultFragment(), true, false);

                           // Cancels the banner rotation, because SearchResultFragment now
                           // replaces this screen.
                           timer.cancel();

                       }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            hideLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return sendRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();


    }

    /**
     * Runs before onCreateView, so the dialog, image loader and preferences are ready before any
     * view or task uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // This preferences file, named after the app, also holds the user id and search location
        // that LocationUpdateTask reads.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);


        // One title for "All" plus one for each enabled category
        if (prefs.getString(Constants.allowJewelryKey, "").equalsIgnoreCase("1")) {
            tabCount++;
        }
        if (prefs.getString(Constants.allowCosmeticsKey, "").equalsIgnoreCase("1")) {
            tabCount++;
        }
        if (prefs.getString(Constants.allowFashionKey, "").equalsIgnoreCase("1")) {
            tabCount++;
        }
        if (prefs.getString(Constants.allowBeautyKey, "").equalsIgnoreCase("1")) {
            tabCount++;
        }
        if (prefs.getString(Constants.allowAestheticKey, "").equalsIgnoreCase("1")) {
            tabCount++;
        }
        // Counting first and filling second sizes the array exactly. For example, with only
        // jewelry and fashion enabled, tabCount is 3 and the titles are "All", "Accesseries",
        // "Fashion".
        tabTitles = new String[tabCount];
        tabTitles[0] = "All";
        int tabIndex = 1;
        if (prefs.getString(Constants.allowJewelryKey, "").equalsIgnoreCase("1")) {
            tabTitles[tabIndex] = "Accesseries";
            tabIndex++;
        }
        if (prefs.getString(Constants.allowCosmeticsKey, "").equalsIgnoreCase("1")) {
            tabTitles[tabIndex] = "Cosmetics & Perfumes";
            tabIndex++;
        }
        if (prefs.getString(Constants.allowFashionKey, "").equalsIgnoreCase("1")) {
            tabTitles[tabIndex] = "Fashion";
            tabIndex++;
        }
        if (prefs.getString(Constants.allowBeautyKey, "").equalsIgnoreCase("1")) {
            tabTitles[tabIndex] = "Beauty & Salon";
            tabIndex++;
        }
        if (prefs.getString(Constants.allowAestheticKey, "").equalsIgnoreCase("1")) {
            tabTitles[tabIndex] = "Aesthetic & Fitness";
            tabIndex++;
        }
        prefsEditor = prefs.edit();


    }


    /**
     * Runs after onCreateView, so tabLayout and the click target views already exist. It needs a
     * "select_catId" argument that parses as an integer from 0 to 5; other values make parseInt or
     * getTabAt fail.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.exitOnBack = false;
        CommonUtils.trackScreen(getActivity(),"Discover");
        categoryId = getArguments().getString("select_catId");
        // Selecting a tab other than the current one fires the listener, which highlights that
        // tab's icon and shows the matching page.
        tabLayout.getTabAt(Integer.parseInt(categoryId)).select();

        // Replaces the main container with a new HomeFragment and adds the change to the back
        // stack, so Back returns to this screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lay_main, new HomeFragment(), "NewFragmentTag");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Rebuilds the category list on every click, so it always holds ids 1 through 6. The
        // keyword check then decides whether a request is sent.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategories="";
                selectedCategories = selectedCategories.concat("1, ");
                selectedCategories = selectedCategories.concat("2, ");
                selectedCategories = selectedCategories.concat("3, ");
                selectedCategories = selectedCategories.concat("4, ");
                selectedCategories = selectedCategories.concat("5, ");
                selectedCategories = selectedCategories.concat("6, ");

                if (TextUtils.isEmpty(selectedCategories)) {
                    Toast.makeText(getActivity(), "Please enter at least one category", Toast.LENGTH_LONG).show();
                } else {
                    searchKeyword = searchText.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        Toast.makeText(getActivity(), "Please enter search key", Toast.LENGTH_LONG).show();
                    } else {
                        CommonUtils.hideKeyboardFromEditText(getActivity(), searchText);
                        sendLocationUpdate();
                    }
                }
            }
        });

        // Runs last so the click listeners are in place before the banner timer starts.
        setupBanners();

    }


    /**
     * Marks the discover screen as shown when the fragment stops, just as onResume does.
     */
    @Override
    public void onStop() {
        super.onStop();
        Constants.discoverShown = true;
    }

    /**
     * Stops banner ticks once the views are gone. setupBanners created the timer in
     * onActivityCreated, which comes before this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }

    /**
     * Sets both static flags on Constants each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Constants.mainTabShown = true;
        Constants.discoverShown = true;
    }

    /**
     * Creates child pages on demand with the child fragment manager, so their state belongs to
     * this fragment.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at six pages whatever tabCount is, so updateTabIcons can always reach tabs 0–5.
         */
        private int pageCount = 6;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions map one-to-one to the six discover fragments. The null default is never used,
         * because getCount limits positions to 0–5.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DiscoverAllFragment();
                    break;
                case 1:
                    fragment = new DiscoverOneFragment();
                    break;
                case 2:
                    fragment = new DiscoverTwoFragment();
                    break;
                case 3:
                    fragment = new DiscoverThreeFragment();
                    break;
                case 4:
                    fragment = new DiscoverFourFragment();
                    break;
                case 5:
                    fragment = new DiscoverFiveFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returns placeholder text such as "abc 2" for tab 2. Tab text only shows where no custom
         * view is set, and updateTabIcons sets one on every tab.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "abc " + position;
        }
    }
}
