/*
 * Shows the main screen: a four-page swipeable pager with a custom icon tab bar, a round profile
 * picture and, while no PIN is stored, a prompt that leads to MoreFragment. onCreateView inflates
 * the four tab views and loads the profile image from preferences through ImageLoader. It then
 * stores the pager in the static MainActivity.viewPager, gives it a TabsPagerAdapter on the child
 * fragment manager, and binds the TabLayout to it. setupTabViews must run after
 * setupWithViewPager, because that call creates the tabs it fills. Tab selection swaps drawables
 * so only the selected tab's icon shows its coloured variant.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomViewPager;
import dorrirel.httpbeautyonclick.ae.utility.RoundedImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HomeTabsFragment extends Fragment {
    private TabsPagerAdapter pagerAdapter;
    ImageLoader imageLoader;
    ImageView categoryIcon;
    ImageView feedIcon;
    ImageView couponIcon;
    ImageView homeIcon;
    View couponTab;
    View categoryTab;
    View feedTab;
    View homeTab;
    SharedPreferences prefs;
    Bitmap profileBitmap;
    RoundedImageView profileIcon;
    private TabLayout tabLayout;

    /**
     * Puts each inflated tab view into the tab at the same index that TabsPagerAdapter.getItem
     * uses for its page (0 home, 1 coupon, 2 feed, 3 category). The four tabs exist only after
     * setupWithViewPager has run, so the order of calls in onCreateView matters.
     */
    private void setupTabViews() {
        // Skips the work when called before onCreateView has assigned tabLayout.
        if (tabLayout != null) {
            TabLayout.Tab homeTabLayout = tabLayout.getTabAt(0);
            homeTabLayout.setCustomView(homeTab);

            TabLayout.Tab couponTabLayout = tabLayout.getTabAt(1);
            couponTabLayout.setCustomView(couponTab);

            TabLayout.Tab feedTabLayout = tabLayout.getTabAt(2);
            feedTabLayout.setCustomView(feedTab);

            TabLayout.Tab categoryTabLayout = tabLayout.getTabAt(3);
            categoryTabLayout.setCustomView(categoryTab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages are nested in this fragment, so their back-stack changes go to the child
        // fragment manager. This hands those changes to MainActivity's listener, and the cast
        // requires the host to be MainActivity.
        getChildFragmentManager().addOnBackStackChangedListener(((MainActivity) getActivity()).backStackListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The other fragments in this document clear this shared flag in their onResume, so it is
        // true only while this screen was the last one resumed.
        Constants.mainTabShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_pager, container, false);

        // Opens the preferences file named after the app_name string. RedeemedCouponFragment reads
        // the same file for the user id.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        imageLoader = ImageLoader.getInstance();

        // Inflated without a parent because TabLayout attaches them later as custom tab views.
        couponTab = inflater.inflate(R.layout.tab_coupon, null);
        feedTab = inflater.inflate(R.layout.tab_feed, null);
        homeTab = inflater.inflate(R.layout.tab_home_admin, null);
        categoryTab = inflater.inflate(R.layout.tab_category, null);
        couponIcon = (ImageView) couponTab.findViewById(R.id.coupon_icon);
        couponIcon.setImageResource(R.drawable.couponnew);
        feedIcon = (ImageView) feedTab.findViewById(R.id.feed_icon);
        feedIcon.setImageResource(R.drawable.feednew);
        homeIcon = (ImageView) homeTab.findViewById(R.id.admin_home_icon);
        // Initial icons show home coloured and the rest plain, matching tab 0 being selected when
        // the pager first appears.
        homeIcon.setImageResource(R.drawable.homemewcolor);
        categoryIcon = (ImageView) categoryTab.findViewById(R.id.category_icon);
        categoryIcon.setImageResource(R.drawable.categoriesnew);

        profileIcon = (RoundedImageView) rootView.findViewById(R.id.profile_icon);
        // While profileBitmap is null the default drawable is shown until the remote image
        // arrives.
        if (profileBitmap == null)
            profileIcon.setImageResource(R.drawable.profile);
        else
            profileIcon.setImageBitmap(profileBitmap);

        // A stored value containing "http" is a full URL; otherwise it is a file name on the server
        if (prefs.getString(Constants.profileImageKey, "").contains("http")) {
            // On start, failure or cancel the listener puts back the default drawable. On success
            // it does nothing, because ImageLoader sets the loaded bitmap on profileIcon itself.
            imageLoader.displayImage(prefs.getString(Constants.profileImageKey, ""),
                    profileIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            profileIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.profile));
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View v,
                                      Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                      FailReason arg2) {
                            profileIcon.setImageDrawable(profileIcon.getResources()
                                    .getDrawable(R.drawable.profile));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            profileIcon.setImageDrawable(profileIcon.getResources()
                                    .getDrawable(R.drawable.profile));
                        }
                    });
        } else {
            // Builds the full address by prefixing the stored file name with the users' image
            // folder on the server. The listener behaves exactly as in the branch above.
            imageLoader.displayImage(
                    "http://salonapp.example/multimedia/users/" + prefs.getString(Constants.profileImageKey, ""),
                    profileIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            profileIcon.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.profile));
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View v,
                                      Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                      FailReason arg2) {
                            profileIcon.setImageDrawable(profileIcon.getResources()
                                    .getDrawable(R.drawable.profile));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            profileIcon.setImageDrawable(profileIcon.getResources()
                                    .getDrawable(R.drawable.profile));
                        }
                    });
        }
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a fresh MoreFragment and keeps it in the static
                // MainActivity.moreFragment before showing it.
                MainActivity.moreFragment = new MoreFragment();
                ((MainActivity) getActivity()).showFragment(MainActivity.moreFragment, true, true);
            }
        });

        Log.d("###", "onCreateView: " + profileBitmap);
        // The pager is published through a static field so other classes can reach it. It is
        // replaced every time this view is recreated.
        MainActivity.viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);

        MainActivity.viewPager.setPagingEnabled(true);
        // With a limit of 4 and only 4 pages, every page stays alive once created, so switching
        // tabs never rebuilds a page.
        MainActivity.viewPager.setOffscreenPageLimit(4);

        // Uses the child fragment manager because the pages are nested fragments. This is the same
        // manager that onCreate attached the back-stack listener to.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());

        MainActivity.viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(MainActivity.viewPager);
        setupTabViews();

        // An empty or "0" PIN counts as unset. The prompt then appears on every onCreateView until
        // a real PIN is stored.
        if (prefs.getString(Constants.userPinKey, "").equals("") || prefs.getString(Constants.userPinKey, "").equals("0")) {

            final Dialog dialog = new Dialog(getActivity());
            // Neither back nor an outside touch closes the dialog, so OK is the only way out, and
            // it leads to MoreFragment.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_pin_update);
            dialog.show();

            ((TextView) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MainActivity.moreFragment = new MoreFragment();
                    ((MainActivity) getActivity()).showFragment(MainActivity.moreFragment, true, true);
                }
            });
        }

        // Every selection sets all four icons, so exactly one is coloured. That is why
        // onTabUnselected and onTabReselected can stay empty. The positions checked follow the tab
        // order set in setupTabViews.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    homeIcon.setImageResource(R.drawable.homemewcolor);
                    couponIcon.setImageResource(R.drawable.couponnew);
                    feedIcon.setImageResource(R.drawable.feednew);
                    categoryIcon.setImageResource(R.drawable.categoriesnew);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    homeIcon.setImageResource(R.drawable.homemew);
                    couponIcon.setImageResource(R.drawable.couponnewcolor);
                    feedIcon.setImageResource(R.drawable.feednew);
                    categoryIcon.setImageResource(R.drawable.categoriesnew);
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    homeIcon.setImageResource(R.drawable.homemew);
                    couponIcon.setImageResource(R.drawable.couponnew);
                    feedIcon.setImageResource(R.drawable.feednewcolor);
                    categoryIcon.setImageResource(R.drawable.categoriesnew);
                } else if (tabLayout.getSelectedTabPosition() == 3) {
                    homeIcon.setImageResource(R.drawable.homemew);
                    couponIcon.setImageResource(R.drawable.couponnew);
                    feedIcon.setImageResource(R.drawable.feednew);
                    categoryIcon.setImageResource(R.drawable.categoriesnewcolor);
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
     * Creates the page fragment for each of the four positions. It runs on the child fragment
     * manager, which keeps the created pages and asks for each position only once.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal both the number of cases in getItem and the number of tabs filled in
         * setupTabViews.
         */
        private int pageCount = 4;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 3 returns null. getCount keeps the pager from asking for
            // one.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeAdminFragment();
                    break;
                case 1:
                    fragment = new CouponsFragment();
                    break;
                case 2:
                    fragment = new FeedFragment();
                    break;
                case 3:
                    // The category tab at index 3 shows HomeFragment.
                    fragment = new HomeFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager copies these titles onto the tabs as text. The custom views set
            // afterwards are what appears on screen.
            return "Page " + position;
        }
    }
}
