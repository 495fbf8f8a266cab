/*
 * Builds the home screen from three parts: a rotating banner pager, a location search box backed
 * by place autocomplete, and up to five category lists, all filled by background requests.
 * onActivityCreated wires the views and starts one CategoryLoadTask for each category id from 1 to
 * 5. It also starts a HomeDataTask when the "load" preference is set, and swipe-to-refresh starts
 * the same set again. HomeDataTask refills shared lists on MainActivity and stores the user's
 * details in preferences, then rebuilds the views, while each CategoryLoadTask fills one
 * MainActivity brand list and one ListView. A static Handler advances the banner every ten
 * seconds, and dataLoaded keeps the main scroll hidden until some task has finished.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.CategoryAdapter;
import dorrirel.httpbeautyonclick.ae.adapter.PlaceAutocompleteAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.database.BookmarkDbHelper;
import dorrirel.httpbeautyonclick.ae.model.Banner;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.model.Offer;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.SupplierSummary;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.FixedDurationScroller;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the swipe-to-refresh listener, so onRefresh is the entry point for a manual reload.
 */
public class HomeFragment extends Fragment implements
SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set to the ImageLoader singleton in each onCreateView; being static, it is shared by every
	 * instance of this fragment.
	 */
	public static ImageLoader imageLoader;
	/**
	 * Fixed latitude/longitude rectangle handed to PlaceAutocompleteAdapter as the bounds for its
	 * predictions; the south-west corner comes first, as LatLngBounds requires.
	 */
	private static final LatLngBounds searchBounds = new LatLngBounds(
		      new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
	
	/**
	 * Section containers are shown or hidden from the allow flags in preferences; the matching
	 * cat*Layout views are the tap targets that open DiscoverFragment.
	 */
	LinearLayout cat1Section, cat2Section, cat3Section, cat4Section, cat5Section;
	RelativeLayout cat1Layout, cat2Layout, cat3Layout, cat4Layout, cat5Layout;
	RelativeLayout bookmarkLayout, searchLayout;
	
	RelativeLayout searchUnshownLayout, searchShownLayout, searchCloseLayout;
	AutoCompleteTextView searchEdit;
	TextView locationNameText, searchCancelText, locationLabel;
	
	ProgressDialog homeProgress, loadingDialog;
	/**
	 * Static, so the bookmark click can cancel rotation through it; replaced with a fresh
	 * BannerHandler on every startBannerRotation call.
	 */
	public static Handler bannerHandler;
	
	ListView cosmeticsList, salonList, fitnessList, fashionList, accessoriesList;
	
	BannerPagerAdapter bannerAdapter;
	ViewPager bannerPager;
	
	SwipeRefreshLayout refreshLayout;
	ScrollView mainScroll;
	
	PlaceAutocompleteAdapter placesAdapter;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	CategoryAdapter accessoriesAdapter, cosmeticsAdapter, fashionAdapter, salonAdapter, fitnessAdapter;
	
	BookmarkDbHelper bookmarkStore; 
	/**
	 * Loop counter for copying a category's items into MainActivity; onPostExecute runs on the
	 * main thread, so two tasks never advance it at the same time.
	 */
	int loadIndex = 0;
	
	/**
	 * Counts the sections whose allow flag is "1" in onCreateView; zero means no flag was set and
	 * every section is shown.
	 */
	int visibleCategoryCount=0;
	
	ArrayList<SupplierSummary> cosmeticsItems = new ArrayList<SupplierSummary>();
	ArrayList<SupplierSummary> salonItems = new ArrayList<SupplierSummary>();
	ArrayList<SupplierSummary> fitnessItems = new ArrayList<SupplierSummary>();
	ArrayList<SupplierSummary> fashionItems = new ArrayList<SupplierSummary>();
	ArrayList<SupplierSummary> accessoryItems = new ArrayList<SupplierSummary>();
	
	String searchText;
	
	/**
	 * False until the first CategoryLoadTask or HomeDataTask finishes; onResume hides the main
	 * scroll while it is false, and each finishing task shows it again.
	 */
	boolean dataLoaded = false;
	
	/**
	 * Page the auto-rotation last moved to; reset to 0 whenever the pager adapter is rebuilt, so
	 * rotation restarts from the first banner.
	 */
	int bannerIndex = 0;
	
	/**
	 * Checked by rotateBanner on every tick; while false the tick returns without reposting, so
	 * rotation stays stopped until startBannerRotation runs again.
	 */
	public static boolean bannerAutoScroll = true;
	String lastLocation = "", lastQuery = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// Preferences file named after the app name string; onActivityResult and the place
		// callback reopen the same file, so all three see the same keys.
		prefs = this.getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		imageLoader = ImageLoader.getInstance();
		
		
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contentContainer);
		mainScroll = (ScrollView) rootView.findViewById(R.id.scroll_main);
		bannerPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		bookmarkLayout = (RelativeLayout) rootView.findViewById(R.id.lay_bookmark);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.lay_search);
		cat1Layout = (RelativeLayout) rootView.findViewById(R.id.lay_cat1);
		cat2Layout = (RelativeLayout) rootView.findViewById(R.id.lay_cat2);
		cat3Layout = (RelativeLayout) rootView.findViewById(R.id.lay_cat3);
		cat4Layout = (RelativeLayout) rootView.findViewById(R.id.lay_cat4);
		cat5Layout = (RelativeLayout) rootView.findViewById(R.id.lay_cat5);
		
		cat1Section = (LinearLayout) rootView.findViewById(R.id.cat1);
		cat2Section = (LinearLayout) rootView.findViewById(R.id.cat2);
		cat3Section = (LinearLayout) rootView.findViewById(R.id.cat3);
		cat4Section = (LinearLayout) rootView.findViewById(R.id.cat4);
		cat5Section = (LinearLayout) rootView.findViewById(R.id.cat5);
		
		
		// Each section is visible only when its allow flag reads "1". For example, if only the
		// beauty flag is "1", the count ends at 1 and cat2Section is the only visible section.
		if (prefs.getString(Constants.allowCosmeticsKey, "").equalsIgnoreCase("1")) {
			visibleCategoryCount++;
			cat1Section.setVisibility(View.VISIBLE);
		}
		else 
			cat1Section.setVisibility(View.GONE);
		if (prefs.getString(Constants.allowBeautyKey, "").equalsIgnoreCase("1")) {
			visibleCategoryCount++;
			cat2Section.setVisibility(View.VISIBLE);
		}
		else 
			cat2Section.setVisibility(View.GONE);
		if (prefs.getString(Constants.allowAestheticKey, "").equalsIgnoreCase("1")) {
			visibleCategoryCount++;
			cat3Section.setVisibility(View.VISIBLE);
		}
		else 
			cat3Section.setVisibility(View.GONE);
		if (prefs.getString(Constants.allowFashionKey, "").equalsIgnoreCase("1")) { 
			visibleCategoryCount++;
			cat4Section.setVisibility(View.VISIBLE);
		}
		else 
			cat4Section.setVisibility(View.GONE);
		if (prefs.getString(Constants.allowJewelryKey, "").equalsIgnoreCase("1")) {
			visibleCategoryCount++;
			cat5Section.setVisibility(View.VISIBLE);
		}
		else 
			cat5Section.setVisibility(View.GONE);
		
		
		// no category enabled: show all of them
		if(visibleCategoryCount==0){
			cat1Section.setVisibility(View.VISIBLE);
			cat2Section.setVisibility(View.VISIBLE);
			cat3Section.setVisibility(View.VISIBLE);
			cat4Section.setVisibility(View.VISIBLE);
			cat5Section.setVisibility(View.VISIBLE);
		}
		
		
		locationNameText = (TextView) rootView.findViewById(R.id.text_location_name);
		
		searchCancelText = (TextView) rootView.findViewById(R.id.text_search_cancel);
		searchUnshownLayout = (RelativeLayout) rootView.findViewById(R.id.lay_search_unshow);
		searchShownLayout = (RelativeLayout) rootView.findViewById(R.id.lay_search_show);
		searchCloseLayout = (RelativeLayout) rootView.findViewById(R.id.lay_search_close);
		searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.edit_search);
		
		cosmeticsList = (ListView) rootView.findViewById(R.id.cosmetics_perfumes_list);
		salonList = (ListView) rootView.findViewById(R.id.beauty_salon_list);
		fitnessList = (ListView) rootView.findViewById(R.id.aesthetic_fitness_list);
		fashionList = (ListView) rootView.findViewById(R.id.fashion_list);
		accessoriesList = (ListView) rootView.findViewById(R.id.acessiories_list);
		
		// Swipe gestures call onRefresh, which reloads both the home data and all five categories.
		refreshLayout.setOnRefreshListener(this);
		
		// Schedules the first banner advance ten seconds from now; rotateBanner posts each tick
		// after that.
		startBannerRotation();
		
		// Each list sits inside mainScroll, so each needs the touch hand-off below to scroll on
		// its own.
		preventParentIntercept(cosmeticsList);
		preventParentIntercept(salonList);
		preventParentIntercept(fitnessList);
		preventParentIntercept(fashionList);
		preventParentIntercept(accessoriesList);
		return rootView;
	}
	
	/**
	 * Lets a list scroll inside the outer ScrollView. When the finger goes down, the view asks its
	 * parent chain not to intercept, and when it lifts, interception is allowed again. The event
	 * is then passed to the view's own onTouchEvent and the listener returns true, so the list
	 * scrolls only through that forwarded call.
	 */
	void preventParentIntercept(View scrollingChild){
		scrollingChild.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Disallow the touch request for parent scroll on touch of child view
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                // requestDisallowInterceptTouchEvent is passed up through every ViewGroup
		                // ancestor, so it reaches mainScroll even when getParent() is an inner
		                // layout.
		                v.getParent().requestDisallowInterceptTouchEvent(true);
		                break;

		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		        }

		        // Handle ListView touch events.
		        v.onTouchEvent(event);
		        return true;
		    }
		});
	}
	
	/**
	 * Binds the data-dependent text and every click listener. It runs from onActivityCreated and
	 * again after each HomeDataTask that parses, so the listeners are set again on each run. It
	 * returns early when the fragment is detached, because it needs the activity for preferences,
	 * dialogs and the Google API client.
	 */
	private void setupHomeViews(){ 
		if(getActivity() == null) return;
		// Shows the stored address, which HomeDataTask overwrites with the server's location
		// value.
		locationNameText.setText(prefs.getString(Constants.fullAddressKey, ""));
		setupBannerPager();
		bookmarkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The bookmark screen opens only when the bookmark database returns a non-empty id
				// string. Opening it also clears every pending message on the static banner
				// handler, which stops auto-rotation.
				CommonUtils.hideKeyboardFromEditText(getActivity(), getView());
				if(!TextUtils.isEmpty(bookmarkStore.getAllSupIds())){
					((MainActivity) getActivity()).showFragment(new BookmarkFragment(), true, false);
					bannerHandler.removeCallbacksAndMessages(null);
				}
				else 
					Toast.makeText(getActivity(), "No Bookmark Data!", Toast.LENGTH_LONG).show();
			}
		});
		
		
		
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		
		
		
		// One-element array so the anonymous listeners below can assign to a captured local; each
		// click overwrites slot 0 with the fragment it is about to show.
		final Fragment[] selectedFragment = {null};
		cat1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each category view passes its own id string to DiscoverFragment: cat1Layout
				// sends "2", cat2 "4", cat3 "5", cat4 "3" and cat5 "1", so the ids are not in
				// section order.
				selectedFragment[0] = DiscoverFragment.newInstance("2");
	            
				// 여기에 Fragment 전환이 일어나는 부분
				android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				// Replacing lay_main and adding the transaction to the back stack lets Back pop
				// the discover screen and bring this fragment back.
				transaction.replace(R.id.lay_main, selectedFragment[0], "NewFragmentTag");
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
		});
		
		cat2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedFragment[0] = DiscoverFragment.newInstance("4");
	            
				// 여기에 Fragment 전환이 일어나는 부분
				android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				transaction.replace(R.id.lay_main, selectedFragment[0], "NewFragmentTag");
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
		});
		
		cat3Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedFragment[0] = DiscoverFragment.newInstance("5");
	            
				// 여기에 Fragment 전환이 일어나는 부분
				android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				transaction.replace(R.id.lay_main, selectedFragment[0], "NewFragmentTag");
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
		});
		
		cat4Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedFragment[0] = DiscoverFragment.newInstance("3");
	            
				// 여기에 Fragment 전환이 일어나는 부분
				android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				transaction.replace(R.id.lay_main, selectedFragment[0], "NewFragmentTag");
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
		});
		
		cat5Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectedFragment[0] = DiscoverFragment.newInstance("1");
	            
				// 여기에 Fragment 전환이 일어나는 부분
				android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();
				transaction.replace(R.id.lay_main, selectedFragment[0], "NewFragmentTag");
				transaction.addToBackStack(null);
				transaction.commit();
				
			}
		});
		
		// Tapping the collapsed bar swaps in the editable search bar, focuses the field and raises
		// the keyboard.
		searchUnshownLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				searchUnshownLayout.setVisibility(View.GONE);
				searchShownLayout.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				CommonUtils.showKeyboard(getActivity(), searchEdit);
			}
		});
		searchCancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancel returns to the collapsed bar and re-reads the stored address, so the
				// label shows the saved address rather than anything typed.
				searchUnshownLayout.setVisibility(View.VISIBLE);
				searchShownLayout.setVisibility(View.GONE);
				locationNameText.setText(prefs.getString(Constants.fullAddressKey, ""));
				CommonUtils.hideKeyboardFromEditText(getActivity(), searchEdit);
			}
		});
		
		// The clear button starts hidden; afterTextChanged shows it only while the field holds
		// text.
		searchCloseLayout.setVisibility(View.GONE);
		searchCloseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				searchEdit.setText("");
			}
		});
		
		// Predictions come through MainActivity's shared GoogleApiClient and are bounded by
		// searchBounds; the last argument is passed as null.
		placesAdapter = new PlaceAutocompleteAdapter(getActivity(), 
				((MainActivity) getActivity()).mGoogleApiClient, searchBounds, null);
		searchEdit.setAdapter(placesAdapter);
		searchEdit.setOnItemClickListener(placeClickListener);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps searchText in step with the field; placeDetailsCallback saves this text,
				// not the place's own data, as the new address.
				searchText = searchEdit.getText().toString();
				if(searchEdit.getText().length() > 0)
					searchCloseLayout.setVisibility(View.VISIBLE);
				else searchCloseLayout.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Rebuilds the banner pager from MainActivity.banners. A new adapter is created each time, so
	 * its count matches the list HomeDataTask just refilled.
	 */
	private void setupBannerPager(){
		
		// swap the ViewPager's scroller through reflection to change the scroll duration
		try {
		    // Swaps ViewPager's private mScroller for a FixedDurationScroller through reflection.
		    // If the field is missing or inaccessible, the exception is swallowed and the default
		    // scroll speed stays.
		    Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
		    scrollerField.setAccessible(true);
		    FixedDurationScroller scroller = new FixedDurationScroller(bannerPager.getContext());
		    scrollerField.set(bannerPager, scroller);
		} catch (Exception ex) { }
		bannerIndex = 0;
		bannerAdapter = new BannerPagerAdapter(getChildFragmentManager());
		
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				bannerPager.setCurrentItem(index, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Only RESULT_OK updates the label, and it re-reads the address from the preferences file
	 * rather than from the returned Intent.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			locationLabel.setText(this.getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE)
					.getString(Constants.fullAddressKey, ""));
		}
	}
	
	/**
	 * Runs before the view exists, so it only creates helpers that need no view: two
	 * non-cancelable progress dialogs and the bookmark database helper used by the bookmark click.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		MainActivity.isHomeShown = true;
		
		homeProgress = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme); 
    	homeProgress.setMessage("Loading Home Fragment...");
    	homeProgress.setCancelable(false);
    	homeProgress.setCanceledOnTouchOutside(false);
	    
    	loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme); 
    	loadingDialog.setMessage("Loading...");
    	loadingDialog.setCancelable(false);
    	loadingDialog.setCanceledOnTouchOutside(false);
		
		bookmarkStore = new BookmarkDbHelper(getActivity());
	}

	/**
	 * Runs after onCreateView, so every view field is bound before setupHomeViews uses it. The
	 * category tasks always start, while the home request starts only when the network is up and
	 * "load" is true. When that flag is true and MainActivity.allShops is still empty, both the
	 * first check and the else branch below start a HomeDataTask.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.isHomeShown = true;
		setupHomeViews();
		for(int category=1; category<=5; category++)
			new CategoryLoadTask(category).execute();
		CommonUtils.trackScreen(getActivity(), "Home");
		if(CommonUtils.isNetworkAvailable(getActivity())){
			if(prefs.getBoolean("load", false)){
				new HomeDataTask().execute();
			}
		}
		else CommonUtils.showNoNetworkDialog(getActivity());
		
		// A launch from a notification is handled once: the flag is cleared and committed before
		// NotificationFragment is shown, so the next pass through here takes the else branch.
		if (prefs != null && prefs.getBoolean(Constants.isFromNotyKey, false)) {
			prefsEditor.putBoolean(Constants.isFromNotyKey, false);
			prefsEditor.commit();
			((MainActivity) getActivity()).showFragment(new NotificationFragment(), false, false);
		}
		else {
			if(CommonUtils.isNetworkAvailable(getActivity())){
				if(((MainActivity) getActivity()).allShops.size() == 0){
					if(prefs.getBoolean("load", false))
						new HomeDataTask().execute();
				}
			}
			else CommonUtils.showNoNetworkDialog(getActivity());
		}
	}
	
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * The scroll stays hidden on every resume until a task has set dataLoaded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Constants.isHomeResumed = true;
		if(!dataLoaded) mainScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Setting the spinner first matters: showLoading skips the progress dialog while refreshing is
	 * true, so a pull-to-refresh shows only the spinner. The finishing tasks turn the spinner off.
	 */
	@Override
	public void onRefresh() {
		
		if(CommonUtils.isNetworkAvailable(getActivity())){
			refreshLayout.setRefreshing(true);
			new HomeDataTask().execute();
			for(int category=1; category<=5; category++)
				new CategoryLoadTask(category).execute();
		}
		else {
			refreshLayout.setRefreshing(false);
			CommonUtils.showNoNetworkDialog(getActivity());
		}
	}
	
	/**
	 * Shows the dialog only when it is not already showing and no swipe refresh is running, then
	 * replaces its content with the dialog_loading layout.
	 */
	public void showLoading(){
    	if(!homeProgress.isShowing() && !refreshLayout.isRefreshing()){
    		homeProgress.show();
    		homeProgress.setContentView(R.layout.dialog_loading);
    	}
    }
    
    /**
     * Whichever task finishes first dismisses the dialog, even if other tasks are still running.
     */
    public void hideLoading(){
    	if(homeProgress.isShowing())
    		 homeProgress.dismiss();
    }
    
    /**
     * Pages over MainActivity.banners: each page is a SupplierFragment built from that banner's
     * image and position, and the count follows the list size. After the list changes,
     * setupBannerPager sets a new adapter instead of reusing this one.
     */
    private class BannerPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		
		public BannerPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			SupplierFragment fragment = SupplierFragment.newInstance(R.layout.item_home_banner, 
					(((MainActivity) HomeFragment.this.getActivity()).banners.get(position)).getImage(), position);
			// Keeps the latest fragment created for each position, replacing any earlier one at
			// the same key.
			fragmentCache.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return (((MainActivity) HomeFragment.this.getActivity()).banners.size());
		}
		
		Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();
	}// BannerPagerAdapter
    
    
    /**
     * Picking a suggestion takes the prediction at that row and asks the Places Geo Data API for
     * the place's details; the answer arrives later in placeDetailsCallback.
     */
    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
          final long id) {
          /** Each item in the autocomplete list is a place and placeId */
          final com.google.android.gms.location.places.AutocompletePrediction prediction = placesAdapter.getPrediction(position);
          final String placeId = prediction.getPlaceId();
          prediction.getPrimaryText(null);
          /** Now issue a call to Places Api to get details for the selected place */
          com.google.android.gms.location.places.Places.GeoDataApi
            .getPlaceById(((MainActivity) getActivity()).mGoogleApiClient, placeId)
            .setResultCallback(placeDetailsCallback);
        }
      };

      /**
       * Callback for results from a Places Geo Data Api query.
       */
      private com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer> placeDetailsCallback =
              new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
        @Override
        public void onResult(final com.google.android.gms.location.places.PlaceBuffer places) {
          // When the lookup fails, the buffer is released and nothing else changes, so the search
          // bar stays open.
          if (!places.getStatus().isSuccess()) {
            places.release();
            return;
          }
          // Skipped if the fragment detached while the lookup was running, since preferences and
          // views need the activity.
          if (getActivity() != null) {
            places.get(0);
            places.release();
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name),
                            Context.MODE_PRIVATE);
            // searchText is the field's text as last recorded by the TextWatcher. No coordinates
            // are written here, so the search latitude and longitude keys that HomeDataTask sends
            // keep their old values.
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // the string to save for fetching the places around that location
            prefsEditor.putString(Constants.fullAddressKey, searchText);
            prefsEditor.commit();

            /**
             * Finally hide the keyboard and update the text view
             */
            CommonUtils.hideKeyboardFromEditText(getActivity(), searchEdit);
            searchUnshownLayout.setVisibility(View.VISIBLE);
            searchShownLayout.setVisibility(View.GONE);
            locationNameText.setText(prefs.getString(Constants.fullAddressKey, ""));
          }
         
        }
      };
		
	/**
	 * Each show* method binds a new CategoryAdapter to one ListView and does nothing once the
	 * fragment has detached, since the adapter needs a Context.
	 */
	public void showCosmetics(ArrayList<SupplierSummary> cosmetics){
		if(getActivity() == null) return;
		cosmeticsAdapter = new CategoryAdapter(getActivity(), cosmetics);
		cosmeticsList.setAdapter(cosmeticsAdapter);
		cosmeticsAdapter.notifyDataSetChanged();
	}
	
	public void showSalons(ArrayList<SupplierSummary> salons){
		if(getActivity() == null) return;
		salonAdapter = new CategoryAdapter(getActivity(), salons);
		salonList.setAdapter(salonAdapter);
		salonAdapter.notifyDataSetChanged();
	}
	
	public void showFitness(ArrayList<SupplierSummary> fitness){
		if(getActivity() == null) return;
		fitnessAdapter = new CategoryAdapter(getActivity(), fitness);
		fitnessList.setAdapter(fitnessAdapter);
		fitnessAdapter.notifyDataSetChanged();
	}
	
	public void showFashion(ArrayList<SupplierSummary> fashion){
		if(getActivity() == null) return;
		fashionAdapter = new CategoryAdapter(getActivity(), fashion);
		fashionList.setAdapter(fashionAdapter);
		fashionAdapter.notifyDataSetChanged();
	}
	
	public void showAccessories(ArrayList<SupplierSummary> accessories){
		if(getActivity() == null) return;
		accessoriesAdapter = new CategoryAdapter(getActivity(), accessories);
		accessoriesList.setAdapter(accessoriesAdapter);
		accessoriesAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Loads one category by id (1 to 5) and fills both a MainActivity brand list and one home
	 * ListView. The ids map as follows: 1 to featuredBrands and accessoriesList, 2 to topBrands
	 * and cosmeticsList, 3 to newBrands and fashionList, 4 to saleBrands and salonList, 5 to
	 * otherBrands and fitnessList.
	 */
	class CategoryLoadTask extends AsyncTask<Void, Void, String> {
		
		public CategoryLoadTask(int category){
			categoryId = category;
		}
		
		int categoryId;
		
		JSONArray products;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected void onPostExecute(String result){
			showCategory(result);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return fetchCategory(params);
		}
		
		/**
		 * Runs on the background thread, posts cat_id and returns the raw body. Only
		 * MalformedURLException is caught, and a null result, whether from here or from
		 * HttpHelper, becomes the failure toast in showCategory.
		 */
		protected String fetchCategory(Void... params){
			final HttpHelper httpHelper = new HttpHelper();
			String response = null;
			// request parameters: the category id
    		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		nameValuePairs.add(new BasicNameValuePair("cat_id", 
    				String.valueOf(categoryId)));
    		
    		try {
    			response =	httpHelper.post(new URL(
					"http://shop.example/webservice/admin_pro.php"), nameValuePairs);
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}
			return response;
		}
		
		/**
		 * Runs on the main thread. It sets dataLoaded and MainActivity.categoriesLoaded, parses
		 * the body as a JSON array of SupplierSummary objects, then replaces the matching
		 * MainActivity list and binds the matching ListView. A parse error skips the rest of the
		 * parse but still falls through to the cleanup below.
		 */
		protected void showCategory(String response) {
			
			final ArrayList<SupplierSummary> data = new ArrayList<SupplierSummary>();
			
			dataLoaded = true;
			
			// A detached or finishing activity returns here before any UI work, so this task then
			// leaves the spinner and dialog as they are.
			if(getActivity() == null || getActivity().isFinishing()) return;
			((MainActivity) getActivity()).categoriesLoaded = true;
			if(response != null){
				// items and data are the same list object; both names are used below.
				final ArrayList<SupplierSummary> items = data;
				try {
					products = new JSONArray(response);
					for(int product=0; product<products.length(); product++){
						final SupplierSummary item = new SupplierSummary(products.getJSONObject(product));
						items.add(item);
						// For id 1, items are also added here, but the clear below empties
						// featuredBrands and copies data back, so each item ends up in it once.
						if(categoryId == 1)
							 ((MainActivity) getActivity()).featuredBrands.add(item);
					}
					
					
					if(categoryId==1){
						((MainActivity) getActivity()).featuredBrands.clear();
						// Each list is cleared and refilled from this response, so repeated
						// refreshes replace its contents rather than append to them.
						loadIndex = 0;
						while(loadIndex < data.size()){
							((MainActivity) getActivity()).featuredBrands.add(data.get(loadIndex));
							loadIndex++;
						}
						showAccessories(items);
						 
					}
					else if(categoryId==2){
						((MainActivity) getActivity()).topBrands.clear();
						loadIndex = 0;
						while(loadIndex < data.size()){
							((MainActivity) getActivity()).topBrands.add(data.get(loadIndex));
							loadIndex++;
						}
						showCosmetics(items);
					}
					else if(categoryId==3){
						((MainActivity) getActivity()).newBrands.clear();
						loadIndex = 0;
						while(loadIndex < data.size()){
							((MainActivity) getActivity()).newBrands.add(data.get(loadIndex));
							loadIndex++;
						}
						showFashion(items);
					}
					else if(categoryId==4){
						((MainActivity) getActivity()).saleBrands.clear();
						loadIndex = 0;
						while(loadIndex < data.size()){
							((MainActivity) getActivity()).saleBrands.add(data.get(loadIndex));
							loadIndex++;
						}
						showSalons(items);
					}
					else if(categoryId==5){
						((MainActivity) getActivity()).otherBrands.clear();
						loadIndex = 0;
						while(loadIndex < data.size()){
							((MainActivity) getActivity()).otherBrands.add(data.get(loadIndex));
							loadIndex++;
						}
						showFitness(items);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				if (getActivity() != null) 
					Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			// This cleanup runs for every outcome except the detached case: stop the spinner,
			// dismiss the dialog, clear the global loading flag and reveal the scroll.
			refreshLayout.setRefreshing(false);
			
				hideLoading();
			Constants.isLoading = false;
			
			mainScroll.setVisibility(View.VISIBLE); 
		}
	}
	
	/**
	 * Reads the activity through a weak reference; once it has been collected, message 0 is
	 * ignored and no further tick is posted.
	 */
	private class BannerHandler extends Handler {
		private WeakReference<Activity> activityRef;
		
		public BannerHandler(final Activity activity){
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					rotateBanner();
				break;
				}
			}
		}
	}
	
	/**
	 * Creates a new handler on each call and posts the first tick after 10000 ms; rotateBanner
	 * then posts each following tick.
	 */
	public void startBannerRotation(){
		if(getActivity() != null){
			bannerHandler = new BannerHandler(getActivity());
			bannerHandler.removeMessages(0);
			bannerHandler.sendEmptyMessageDelayed(0, 10000); // ten second delay
			
		}
	}
	
	/**
	 * Moves one page forward with animation and schedules the next tick. The index wraps with
	 * modulo, so with 3 banners it runs 0, 1, 2, 0. It returns without rescheduling when
	 * auto-scroll is off, the fragment is detached or the banner list is empty, and that ends the
	 * chain.
	 */
	public void rotateBanner(){
		if(!bannerAutoScroll || getActivity() == null || 
				(((MainActivity) getActivity()).banners.size() <= 0)) return;
		
		bannerIndex = (bannerIndex+1)%(((MainActivity) getActivity()).banners.size());
		if(bannerIndex == 0){
		}
		bannerPager.setCurrentItem(bannerIndex, true);
		
		bannerHandler.sendEmptyMessageDelayed(0, 10000); // ten second delay
	}
	
	/**
	 * Sends the user's id and saved search location to the server, rebuilds MainActivity's shared
	 * home data from the reply, then refreshes the home views.
	 */
	class HomeDataTask extends AsyncTask<Void, Void, String>{
        
		JSONObject response;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected void onPostExecute(String result){
			applyHomeData(result);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return fetchHomeData(params);
		}
		
		protected String fetchHomeData(Void... params){
			final HttpHelper httpHelper = new HttpHelper();
			String jsonResponse = null;
			// Values come from preferences with string defaults: "0.0" for missing coordinates and
			// the literal text "null" for a missing address.
			final String userId = prefs.getString(Constants.idKey, "");
			
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
	   		nameValuePairs.add(new BasicNameValuePair("lat", 
			   prefs.getString(Constants.searchLatitudeKey, "0.0")));
	   		nameValuePairs.add(new BasicNameValuePair("long", 
				   prefs.getString(Constants.searchLongitudeKey, "0.0")));
	   		nameValuePairs.add(new BasicNameValuePair("loc", 
				   prefs.getString(Constants.fullAddressKey, "null")));
			try {
				jsonResponse = httpHelper.post(new URL("http://shop.example/webservice/locationupdate.php"), nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return jsonResponse;
		}
		
		/**
		 * Runs on the main thread. Parsing needs slider_show_suppliers, supplier, My_Details and
		 * Banner to be present: getJSONArray throws on a missing one and ends the parse there,
		 * with earlier lists already refilled. products and Blogger are optional because of the
		 * isNull checks.
		 */
		protected void applyHomeData(String response){
			dataLoaded = true;
			if(response != null && getActivity() != null){
				// Clears the "load" flag in the shared editor. It reaches disk at the next commit
				// on this editor, normally the one after the user details, so a parse error before
				// that point leaves it unsaved.
				prefsEditor.putBoolean("load", false);
				try {
					// skip anything the server prints before the JSON object
					String json = response.indexOf("{") != -1 ?
									response.substring(response.indexOf("{"), response.length()) : 
										response;
									
				    // For a body such as abc{...}, the text before the first brace is dropped
				    // (substring from index 3). A body with no brace is parsed whole and throws if
				    // it is not a JSON object.
				    this.response = new JSONObject(json);
					
				    if(((MainActivity) getActivity()).products.size() > 0)
				    	((MainActivity) getActivity()).products.clear();
					if(getActivity() != null){
						if((((MainActivity) getActivity()).banners.size() > 0))
							(((MainActivity) getActivity()).banners).clear();
						
						final JSONArray banners = this.response.getJSONArray(
									"slider_show_suppliers");
						for(int i=0; i<banners.length(); i++){ 
							final Banner banner = new Banner(banners.getJSONObject(i));
							(((MainActivity) getActivity()).banners).add(banner);
						}
						
						
						
						if((((MainActivity) getActivity()).allShops.size() > 0)) (((MainActivity) getActivity()).allShops).clear();
						final JSONArray suppliers = this.response.getJSONArray("supplier");
						for(int i=0; i<suppliers.length(); i++){
							final BookmarkItem item = new BookmarkItem(
									suppliers.getJSONObject(i));
							(((MainActivity) getActivity()).allShops).add(item);
						} 
						
						
						if(!this.response.isNull("products")){
							final JSONArray items = this.response.getJSONArray("products");
							for(int product=0; product<items.length(); product++){
								// Supplier products and blogger posts share MainActivity.products,
								// told apart by the type constant given to each Products object;
								// after the parse the whole list is sorted with
								// FeedFragment.ProductComparator.
								final Products item = new Products(items.getJSONObject(product), Constants.supplierType);
								(((MainActivity) getActivity()).products).add(item);
							}
						}
						
						
						
						if(!this.response.isNull("Blogger")){
							final JSONArray items = this.response.getJSONArray("Blogger");
							for(int blogger=0; blogger<items.length(); blogger++){
								final Products blog = new Products(items.getJSONObject(blogger), Constants.bloggerType);
								(((MainActivity) getActivity()).products).add(blog);
							}
						}
						
						if(((MainActivity) getActivity()).userDetails.size() > 0) 
							(((MainActivity) getActivity()).userDetails).clear(); 
						 
						// Only the first element of My_Details is read; its fields overwrite the
						// stored profile and address, including the address this screen shows.
						final JSONObject self = this.response.getJSONArray("My_Details").getJSONObject(0);
						prefsEditor.putString(Constants.idKey, self.getString("id"));
						prefsEditor.putString(Constants.nameKey, self.getString("name"));
						prefsEditor.putString(Constants.emailKey, self.getString("email"));
						prefsEditor.putString(Constants.verificationCodeKey, self.getString("u_vcode"));
						prefsEditor.putString(Constants.passwordKey, self.getString("password"));
						prefsEditor.putString(Constants.phoneNumberKey, self.getString("phone"));
						prefsEditor.putString(Constants.profileImageKey, self.getString("image"));
						prefsEditor.putString(Constants.fullAddressKey, self.getString("location"));
						prefsEditor.putString(Constants.latitudeKey, self.getString("latitude"));
						prefsEditor.putString(Constants.longitudeKey, self.getString("longitude"));
						prefsEditor.commit();
						if((((MainActivity) getActivity()).coupons.size() > 0)) (((MainActivity) getActivity()).coupons).clear();
						final JSONArray offers = this.response.getJSONArray("Banner");
						for(int i=0; i<offers.length(); i++){
							final Offer offer = new Offer(offers.getJSONObject(i));
							(((MainActivity) getActivity()).coupons).add(offer);
						}
					}
					Collections.sort(((MainActivity) getActivity()).products, new FeedFragment.ProductComparator());
					
					// Rebuilds the banner adapter and listeners so the refreshed banners and
					// address appear.
					setupHomeViews();
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
				 
			}
			else {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			// As in showCategory, this cleanup runs whether the reply parsed or not, so a failed
			// request still stops the spinner and reveals the screen.
			refreshLayout.setRefreshing(false);
			hideLoading();
			Constants.isLoading = false;
			mainScroll.setVisibility(View.VISIBLE);
		}
	}
	
	
}
