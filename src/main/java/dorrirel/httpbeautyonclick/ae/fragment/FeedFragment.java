/*
 * Shows the main product feed in an Android fragment, with a place search bar, a keyword prefix
 * filter, a category picker and two display modes. The data lives in lists owned by MainActivity
 * (products, banners, allShops, coupons). LocationUpdateTask posts the stored user id, search
 * coordinates and address to a web service, refills those lists from the JSON reply and writes the
 * returned user details to SharedPreferences. After a load finishes, or at once when
 * Constants.feedLoading is false, setupListeners wires the search bars and calls showAllItems to
 * fill the ListView. The productMode flag decides everywhere whether rows go through
 * PromotionAdapter or FeedAdapter, and every filter builds a new adapter instead of changing the
 * old one.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.FeedAdapter;
import dorrirel.httpbeautyonclick.ae.adapter.PlaceAutocompleteAdapter;
import dorrirel.httpbeautyonclick.ae.adapter.PromotionAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Banner;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.model.Offer;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements
		
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Passed as the bounds argument when PlaceAutocompleteAdapter is built in setupListeners; the
	 * value is fixed when the class loads and does not follow the stored location.
	 */
	private static final LatLngBounds searchBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(
			-33.682247, 151.383362));

	ListView feedList;
	/**
	 * Adapter used when productMode is false; despite the field name, it is a FeedAdapter.
	 */
	FeedAdapter supplierAdapter;
	/**
	 * Adapter used when productMode is true; it is a PromotionAdapter built with the "Feed" tag.
	 */
	PromotionAdapter feedAdapter;
	
	/**
	 * promotionLayout switches the list to product mode and newsLayout to supplier mode; see
	 * onActivityCreated.
	 */
	RelativeLayout newsLayout, promotionLayout;
	
	SwipeRefreshLayout refreshLayout;

	ImageView filterImage;
	
	/**
	 * Opened in onCreateView under the app name. placeDetailsCallback and LocationUpdateTask write
	 * the same file, so the stored address, user id and "load" flag are shared with them.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	TextView locationText;
	TextView searchCancel;
	RelativeLayout locationLayout;
	RelativeLayout searchLayout;
	RelativeLayout searchClearButton;
	AutoCompleteTextView searchEdit;
	/**
	 * Last text typed in searchEdit, kept current by its TextWatcher; placeDetailsCallback saves
	 * this text as the address, not a value taken from the place lookup.
	 */
	String searchQuery;
	PlaceAutocompleteAdapter placesAdapter;

	TextView keywordLocationText;
	TextView keywordCancel;
	RelativeLayout keywordLayout;
	RelativeLayout keywordSearchLayout;
	RelativeLayout keywordClearButton;
	AutoCompleteTextView keywordSearchEdit;
	
	ProgressDialog loadingDialog;
	
	FloatingActionButton addButton;

	/**
	 * True shows the PromotionAdapter list and false the FeedAdapter list; the promotion and news
	 * views flip it.
	 */
	boolean productMode = true;

	/**
	 * Results of the keyword prefix filter. They are rebuilt on every keyword edit and reused when
	 * the mode changes while keyword text is present.
	 */
	public ArrayList<Products> filteredProducts  = new ArrayList<Products>();
	public ArrayList<Products> filteredSuppliers = new ArrayList<Products>();

	/**
	 * Results of filterByCategory; both lists are emptied at the start of each run.
	 */
	public ArrayList<Products> categoryProducts = new ArrayList<Products>();
	public ArrayList<Products> categorySuppliers = new ArrayList<Products>();
	
	/**
	 * 0 means all categories; 1 to 6 follow the order of the names in the category dialog.
	 */
	int categoryIndex;

	/**
	 * Listener that handles selections from suggestions from the
	 * AutoCompleteTextView that displays Place suggestions.
	 * Gets the place id of the selected item and issues a request to
	 * look up that place.
	 */
	private AdapterView.OnItemClickListener placeClickListener
			= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter's current predictions, so the lookup uses the place the
			// user tapped; the result arrives asynchronously in placeDetailsCallback.
			final com.google.android.gms.location.places.AutocompletePrediction prediction = placesAdapter.getPrediction(position);
			final String placeId = prediction.getPlaceId();

			prediction.getPrimaryText(null);
			com.google.android.gms.location.places.Places.GeoDataApi
					.getPlaceById(((MainActivity)getActivity()).mGoogleApiClient, placeId)
					.setResultCallback(placeDetailsCallback);

		}
	};

	/**
	 * Callback for the place lookup: on success, stores the typed address
	 * and shows it in the location bar.
	 */
	private com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer> placeDetailsCallback
			= new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.places.PlaceBuffer>() {
		@Override
		public void onResult(com.google.android.gms.location.places.PlaceBuffer places) {
			// On failure the buffer is still released before returning, because a PlaceBuffer
			// holds data until release is called.
			if (!places.getStatus().isSuccess()) {

				places.release();
				return;
			}

			places.get(0);
			places.release();
			SharedPreferences prefs = getActivity().getSharedPreferences(
					getResources().getString(R.string.app_name),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The typed text is stored and then read back into locationText below, so the location
			// bar shows exactly what the user typed.
			editor.putString(Constants.fullAddressKey,      	searchQuery);
			editor.commit();

			CommonUtils.hideKeyboardFromEditText(getActivity(), searchEdit);

			locationLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			
			locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
			
			// Clearing the keyword field fires its TextWatcher, which refills the filtered lists
			// with all products and redraws the list.
			keywordSearchEdit.setText("");
			
		}
	};
	
	/**
	 * Needs the views from onCreateView, prefs, and MainActivity.mGoogleApiClient. It is called
	 * from onActivityCreated when no load is running, and again after each completed
	 * LocationUpdateTask; it ends by filling the list.
	 */
	public void setupListeners() {
		locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
		
		locationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening place search also collapses the keyword bar, so only one search field is
				// open at a time.
				locationLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				keywordLayout.setVisibility(View.VISIBLE);
				keywordSearchLayout.setVisibility(View.GONE);
				
				searchEdit.requestFocus();
				CommonUtils.showKeyboard(getActivity(), searchEdit);
			}
		});
		
		searchCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				
				locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
				
				CommonUtils.hideKeyboardFromEditText(getActivity(), searchEdit);
			}
		});
		
		searchClearButton.setVisibility(View.GONE);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		// The adapter uses the activity's Google API client, so that client must exist before this
		// runs.
		placesAdapter = new PlaceAutocompleteAdapter(getActivity(),
				((MainActivity)getActivity()).mGoogleApiClient,
				searchBounds, null);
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
				// Keeps searchQuery in step with the field for placeDetailsCallback, and shows the
				// clear button only while there is text.
				searchQuery = searchEdit.getText().toString();
				if (searchEdit.getText().length() > 0)
					searchClearButton.setVisibility(View.VISIBLE);
				else
					searchClearButton.setVisibility(View.GONE);
			}
		});
		
		keywordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the location bar handler: opening keyword search collapses place
				// search.
				keywordLayout.setVisibility(View.GONE);
				keywordSearchLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				
				keywordSearchEdit.requestFocus();
				CommonUtils.showKeyboard(getActivity(), keywordSearchEdit);
			}
		});
		
		keywordCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keywordLayout.setVisibility(View.VISIBLE);
				keywordSearchLayout.setVisibility(View.GONE);
				
				CommonUtils.hideKeyboardFromEditText(getActivity(), keywordSearchEdit);
				
				// Clearing the text fires the keyword TextWatcher, which restores the full list.
				keywordSearchEdit.setText("");
			}
		});
		
		keywordClearButton.setVisibility(View.GONE);
		keywordClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keywordSearchEdit.setText("");
			}
		});
		
		keywordSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Both lists are rebuilt from scratch on every edit, so deleting characters widens
				// the match again.
				filteredProducts.clear();
				filteredSuppliers.clear();

				if (keywordSearchEdit.getText().length() > 0) {
					keywordClearButton.setVisibility(View.VISIBLE);

					int inputLength=keywordSearchEdit.getText().length();

					// Prefix match on both lists, case-insensitive
					for (int i=0;i<((MainActivity)getActivity()).products.size();i++){
						// Example: typing "lip" gives inputLength 3. A title "Lipstick" passes
						// this length check, and its first three characters "Lip" match ignoring
						// case. A title "Li" is skipped here, which keeps subSequence(0, 3) within
						// bounds.
						if(inputLength<=((MainActivity)getActivity()).products.get(i).getTitle().length()){
							if (keywordSearchEdit.getText().toString().equalsIgnoreCase(((MainActivity)getActivity()).products.get(i).getTitle().subSequence(0, inputLength).toString()) )
							{

								filteredProducts.add(((MainActivity)getActivity()).products.get(i));
							}
						}
					}
					// Fills filteredSuppliers with the same prefix test over the same
					// MainActivity.products list.
					for(int j=0;j<((MainActivity)getActivity()).products.size(); j++){
						if(inputLength<=((MainActivity)getActivity()).products.get(j).getTitle().length()){

							if (keywordSearchEdit.getText().toString().equalsIgnoreCase(((MainActivity)getActivity()).products.get(j).getTitle().subSequence(0, inputLength).toString()) )
							{

								filteredSuppliers.add(((MainActivity)getActivity()).products.get(j));
							}
						}
					}

				}								
				else{
					// Empty text copies every product into both lists, so the list returns to the
					// full, sorted set.
					keywordClearButton.setVisibility(View.GONE);
					for(int i=0;i<((MainActivity)getActivity()).products.size();i++){
						filteredProducts.add(((MainActivity)getActivity()).products.get(i));
					}
					for(int k=0;k<((MainActivity)getActivity()).products.size();k++){
						filteredSuppliers.add(((MainActivity)getActivity()).products.get(k));
					}
				}
				// updateList sorts filteredProducts and shows whichever list productMode selects.
				updateList(filteredProducts,filteredSuppliers);

			}
		});
		
		showAllItems();
		
	
		
	}
	
	
	/**
	 * Sorts MainActivity.products in place, so the shared list's order changes for everything that
	 * reads it. Does nothing if the fragment is detached.
	 */
	public void showAllItems() {
		if (getActivity() != null){
			ArrayList<Products>products=((MainActivity)getActivity()).products;
			Collections.sort(products,new ProductComparator());
			if (productMode) {
				feedAdapter = new PromotionAdapter(getActivity(), products,"Feed");
				feedList.setAdapter(feedAdapter);
			}else {
				// Supplier mode shows the same list that was just sorted.
				supplierAdapter = new FeedAdapter(getActivity(), ((MainActivity)getActivity()).products);
				feedList.setAdapter(supplierAdapter);
			}
		}
		
	}

	/**
	 * The isShowing guard stops a second task start from showing the dialog again. The custom
	 * layout is set after show(), once the dialog has built its own content, so it replaces that
	 * content.
	 */
	public void showLoadingDialog() {
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setContentView(R.layout.dialog_loading);
		}
	}
	
	public void hideLoading() {
		if(loadingDialog.isShowing())
			loadingDialog.dismiss();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
		
		feedList = (ListView) view.findViewById(R.id.listview_feed);
		 newsLayout = (RelativeLayout)view.findViewById(R.id.lay_news);
		promotionLayout = (RelativeLayout)view.findViewById(R.id.lay_promotion);
		 refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentContainer);
		
		filterImage = (ImageView) view.findViewById(R.id.image_filter);
		
		locationText = (TextView)view.findViewById(R.id.text_location_name);
		searchCancel = (TextView)view.findViewById(R.id.text_search_cancel);
		locationLayout = (RelativeLayout)view.findViewById(R.id.lay_search_unshow);
		searchLayout = (RelativeLayout)view.findViewById(R.id.lay_search_show);
		searchClearButton = (RelativeLayout)view.findViewById(R.id.lay_search_close);
		searchEdit = (AutoCompleteTextView)view.findViewById(R.id.edit_search);
		
		keywordLocationText = (TextView)view.findViewById(R.id.text_location_name_keyword);
		keywordCancel = (TextView)view.findViewById(R.id.text_search_cancel_keyword);
		keywordLayout = (RelativeLayout)view.findViewById(R.id.lay_search_unshow_keyword);
		keywordSearchLayout = (RelativeLayout)view.findViewById(R.id.lay_search_show_keyword);
		keywordClearButton = (RelativeLayout)view.findViewById(R.id.lay_search_close_keyword);
		keywordSearchEdit = (AutoCompleteTextView) view.findViewById(R.id.edit_search_keyword);

		addButton = (FloatingActionButton) view.findViewById(R.id.fab);
		addButton.setBackgroundTintList(getResources().getColorStateList(R.color.button_color));

		// The same preferences file is reopened by the callbacks and the task.
		prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// The add button appears only when the stored "user_type" is exactly "blogger"; a missing
		// value defaults to "" and hides it.
		if(prefs.getString("user_type", "").equals("blogger")) {
			addButton.setVisibility(View.VISIBLE);
		}
		else{
			addButton.setVisibility(View.GONE);
		}


		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh PostFeedFragment is created on each tap and stored in the static
				// MainActivity field before it is shown.
				MainActivity.resultHandler = null ;
				MainActivity.postFeedFragment = new PostFeedFragment() ;
				((MainActivity)getActivity()).showFragment(MainActivity.postFeedFragment, true, false);

			}
		});
		
		// A pull on the list calls onRefresh.
		refreshLayout.setOnRefreshListener(this);
		
		return view;
	}
	
	@Override
	public void onRefresh() {
		// Without a network, the spinner stops at once and a dialog is shown; with a network, the
		// task's onPostExecute stops the spinner.
		if (CommonUtils.isNetworkAvailable(getActivity()))
		{
			refreshLayout.setRefreshing(true);

			new LocationUpdateTask().execute();	
		}
		else
		{
			refreshLayout.setRefreshing(false);
			CommonUtils.showNoNetworkDialog(getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built here, before onCreateView and onActivityCreated, because showLoadingDialog and
		// hideLoading assume it exists. It is not cancelable, so the user cannot dismiss it while
		// a load runs.
		loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

	}
	/**
	 * Only feeds is sorted; suppliers is shown in the order given. If the fragment is detached,
	 * the sort still happens but no adapter is set.
	 */
	public void updateList(ArrayList<Products> feeds,ArrayList<Products>suppliers) {
	


		Collections.sort(feeds,new ProductComparator());
		if (getActivity() != null) {


			if (productMode) {
				feedAdapter = new PromotionAdapter(getActivity(), feeds,"Feed");
				feedList.setAdapter(feedAdapter);
			}
			else{
				supplierAdapter = new FeedAdapter(getActivity(), suppliers);
				feedList.setAdapter(supplierAdapter);
			}

	
		}
	}
	public void filterByCategory() {
		if (categoryProducts.size() > 0) {
			categoryProducts.clear();
		}
		
		if (categorySuppliers.size() > 0) {
			categorySuppliers.clear();
		}
		
		// Index 0 falls back to the full, sorted list; any other index keeps only matching
		// products in the current mode.
		if (categoryIndex == 0) {
			showAllItems();
		} else {
			if (productMode) {
			
				for (int i=0;i<((MainActivity)getActivity()).products.size();i++){
					// A product is kept when its category id, as an Integer, equals categoryIndex.
					// For example, with categoryIndex 2, a product whose category id is 2 is kept.
					if(Integer.valueOf(((MainActivity)getActivity()).products.get(i).getCategoryId()) == categoryIndex){
						categoryProducts.add(((MainActivity)getActivity()).products.get(i));
					}
				}	
				feedAdapter = new PromotionAdapter(getActivity(), categoryProducts,"Feed");
				feedList.setAdapter(feedAdapter);
			} else {
			
				for (int i=0;i<((MainActivity)getActivity()).products.size();i++){
					if(Integer.valueOf(((MainActivity)getActivity()).products.get(i).getCategoryId()) == categoryIndex){
						categorySuppliers.add(((MainActivity)getActivity()).products.get(i));
					}
				}
				supplierAdapter = new FeedAdapter(getActivity(), categorySuppliers);
				feedList.setAdapter(supplierAdapter);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity.exitOnBack = false;
		
		CommonUtils.trackScreen(getActivity(), "Feed");		
		
		// A load starts here only when a network is available and the stored "load" flag is true;
		// LocationUpdateTask clears that flag.
		if (CommonUtils.isNetworkAvailable(getActivity()))
		{
			// Reload only when a load is pending
			if (prefs.getBoolean("load", false))
			{
				new LocationUpdateTask().execute();	
			}
		}
		else
		{
			refreshLayout.setRefreshing(false);
			CommonUtils.showNoNetworkDialog(getActivity());
		}
		
		promotionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With keyword text present, the last filter results are reused; otherwise the
				// full list is shown. A category filter is not reapplied when the mode changes.
				productMode = true;
				if (keywordSearchEdit.getText().length() > 0)
					updateList(filteredProducts,filteredSuppliers);
				else
					showAllItems();			
			}
		});
		
		newsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				productMode = false;
				if (keywordSearchEdit.getText().length() > 0)
					updateList(filteredProducts,filteredSuppliers);
				else
					showAllItems();
			}
		});

		filterImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Clearing both fields fires their TextWatchers, so the keyword filter resets to
				// all products before a category is chosen.
				keywordSearchEdit.setText("");
				searchEdit.setText("");
				
				keywordSearchLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				
				keywordLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				
				CommonUtils.hideKeyboardFromEditText(getActivity(), getView());
				
				// Each name's position equals the categoryIndex set below, from "All Categories"
				// at 0 to "Perfumes" at 6; "Cancel" only closes the dialog.
				final CharSequence[] items = {"All Categories", "Jewelry & Watches", "Cosmetics", "Fashion", "Beauty Saloon", "Aesthetic & Fitness", "Perfumes", "Cancel"};
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setItems(items, new DialogInterface.OnClickListener() {
					@Override           
					public void onClick(DialogInterface dialog, int item) {
						if(items[item].equals("All Categories")){
							categoryIndex = 0;
							filterByCategory();	
						} else if(items[item].equals("Jewelry & Watches")){
							categoryIndex = 1;
							filterByCategory();
						} else if(items[item].equals("Cosmetics")){
							categoryIndex = 2;
							filterByCategory();
						}  else if(items[item].equals("Fashion")){
							categoryIndex = 3;
							filterByCategory();
						}  else if(items[item].equals("Beauty Saloon")){
							categoryIndex = 4;
							filterByCategory();
						}   else if(items[item].equals("Aesthetic & Fitness")){
							categoryIndex = 5;
							filterByCategory();
						}   else if(items[item].equals("Perfumes")){
							categoryIndex = 6;
							filterByCategory();
						}   else if(items[item].equals("Cancel")){
							dialog.dismiss();
						}
					}
				}); 
				alert.show(); 

			}
		});
		
		// While Constants.feedLoading is true, setup waits for LocationUpdateTask.onPostExecute,
		// which calls setupListeners and then clears the flag.
		if (!Constants.feedLoading)
			setupListeners();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Constants.mainTabShown = true;
		
		// Refreshes the adapter for the current mode so rows reflect any change to the shared
		// product list made while the fragment was paused.
		if (productMode)
			feedAdapter.notifyDataSetChanged();
		else
			supplierAdapter.notifyDataSetChanged();
	}
	
	// Sorts products by id, highest first
	public static class ProductComparator implements Comparator 
	{
		/**
		 * Ids are stored as strings and must parse as int, or Integer.parseInt throws
		 * NumberFormatException. Example: a = "12" and b = "7" give 7 - 12 = -5, so 12 sorts
		 * before 7.
		 */
		public int compareProducts(Products a,Products b) {
		
			int aId=Integer.parseInt(a.productId);
			int bId=Integer.parseInt(b.productId);

			return bId-aId;
		}
		@Override
		public int compare(Object a, Object b) {
			// This is a raw Comparator, so any element that is not a Products fails the cast with
			// ClassCastException.
			return compareProducts((Products)a, (Products)b);
		}
	}
	
	// Background task that posts the current location and loads the feed data
	class LocationUpdateTask extends AsyncTask<Void, Void, String> {
		/**
		 * Parsed reply, kept as a field and filled in onPostExecute.
		 */
		JSONObject result;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// starts.
			super.onPreExecute();
			
			// Showing custom loading dialog
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {			
			// Stays null if the URL cannot be built or the helper returns nothing; onPostExecute
			// treats null as a failure and shows a toast.
			String locationResult = null;		
			
			HttpHelper helper = new HttpHelper();
			
			String id = prefs.getString(Constants.idKey, "");
			
			List<NameValuePair> requestData = new ArrayList<NameValuePair>();	

			requestData.add(new BasicNameValuePair("user_id", id));
			// Missing coordinates are sent as "0.0", and a missing address is sent as the text
			// "null".
			requestData.add(new BasicNameValuePair("lat", prefs.getString(Constants.searchLatitudeKey, "0.0")));
			requestData.add(new BasicNameValuePair("long", prefs.getString(Constants.searchLongitudeKey, "0.0")));
			requestData.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "null")));

			try {
				locationResult = helper.post(new URL("http://salon-app.example/webservice/locationupdate.php"), requestData);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return locationResult;
		}
		
		@Override
		protected void onPostExecute(String locationResult) {
			if(locationResult != null) {
				try {
					if (getActivity() != null)
					{
						// Clear the pending-load flag
						prefsEditor.putBoolean("load", false);
						prefsEditor.commit();
					
						// The "load" flag is already cleared at this point, so a reply that fails
						// to parse does not trigger another automatic load in onActivityCreated.
						result = new JSONObject(locationResult);
						
						if (getActivity() != null)
						{

							// Each MainActivity list is cleared before it is refilled, so a
							// refresh replaces the old entries instead of appending to them.
							if (((MainActivity)getActivity()).banners.size() > 0)
								((MainActivity)getActivity()).banners.clear();
							
							JSONArray sliderArray = result.getJSONArray("slider_show_suppliers");
							for(int i = 0; i < sliderArray.length(); i++) {
								JSONObject obj = sliderArray.getJSONObject(i);
								
								Banner banner = new Banner(obj);
								
								(((MainActivity)getActivity())).banners.add(banner);								
							}

							// Clearing previous product list and supplier list
							if (((MainActivity)getActivity()).products.size() > 0)
								((MainActivity)getActivity()).products.clear();
							
							if (((MainActivity)getActivity()).allShops.size() > 0)
								((MainActivity)getActivity()).allShops.clear();

							// Processing supplier JSON
							if(result.get("supplier") instanceof JSONArray) {
								JSONArray suppliersArray = result.getJSONArray("supplier");
								for(int i = 0; i < suppliersArray.length(); i++) {
									JSONObject obj = suppliersArray.getJSONObject(i);
									
									BookmarkItem item = new BookmarkItem(obj);
									
									((MainActivity)getActivity()).allShops.add(item);

								}
							}
						
							// Processing supplier's products
							if (result.has("products")){
								if (result.get("products") instanceof JSONArray)
								{
									JSONArray productsArray = result.getJSONArray("products");
									for(int i = 0; i < productsArray.length(); i++) {
										JSONObject objProduct = productsArray.getJSONObject(i);
										
										// Supplier and blogger entries share MainActivity.products
										// and differ only in the type constant passed in.
										Products product = new Products(objProduct,
												Constants.supplierType);

										(((MainActivity)getActivity())).products.add(product);
									}
								}
							}

							
							// isNull is true for both a missing key and a JSON null, so either
							// case skips blogger entries.
							if(!result.isNull("Blogger")) {
								JSONArray productsArray = result.getJSONArray("Blogger");
								for(int i = 0; i < productsArray.length(); i++) {
									JSONObject objProduct = productsArray.getJSONObject(i);

									Products bloggerProduct =
											new Products(objProduct, Constants.bloggerType);

									(((MainActivity)getActivity())).products.add(bloggerProduct);
								}

							}	

							// Processing user details
							JSONArray detailsArray = result.getJSONArray("My_Details");
							// Only the first object of "My_Details" is read. Its values overwrite
							// the stored user id and address, which the next request sends.
							JSONObject details = detailsArray.getJSONObject(0);

							prefsEditor.putString(Constants.idKey,                  details.getString("id"));
							prefsEditor.putString(Constants.nameKey,                details.getString("name"));
							prefsEditor.putString(Constants.emailKey,               details.getString("email"));
							prefsEditor.putString(Constants.verificationCodeKey, 	details.getString("u_vcode"));
							prefsEditor.putString(Constants.passwordKey,            details.getString("password"));
							prefsEditor.putString(Constants.phoneNumberKey,         details.getString("phone"));
							prefsEditor.putString(Constants.profileImageKey,        details.getString("image"));
							prefsEditor.putString(Constants.fullAddressKey,         details.getString("location"));
							prefsEditor.putString(Constants.latitudeKey,            details.getString("latitude"));
							prefsEditor.putString(Constants.longitudeKey,                      details.getString("longitude"));
							prefsEditor.commit();

							
							if (((MainActivity)getActivity()).coupons.size() > 0)
								((MainActivity)getActivity()).coupons.clear();
							
							// The "Banner" array fills coupons as Offer objects, while
							// "slider_show_suppliers" above fills banners.
							JSONArray offerArray = result.getJSONArray("Banner");
							for(int i = 0; i < offerArray.length(); i++) {
								JSONObject obj = offerArray.getJSONObject(i);

								Offer offer = new Offer(obj);

								(((MainActivity)getActivity())).coupons.add(offer);
							}
							
						}
						

						// Sorting after both supplier and blogger entries are added keeps the
						// combined list in descending id order.
						Collections.sort((((MainActivity)getActivity())).products,new ProductComparator());
						

						// Rebuilds the listeners and, through showAllItems, the adapter for the
						// new data.
						setupListeners();
					}
				} catch (JSONException e) {
					// A JSONException at any key stops parsing there and can leave the lists
					// partly filled; the steps after the catch still run.
					e.printStackTrace();
				}
			} else {
				if (getActivity() != null)
				{
					Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
				}
			}
			
			// Reached on success, failure and parse error alike, so the dialog and the refresh
			// spinner always stop and the feedLoading wait in onActivityCreated ends.
			Constants.feedLoading = false;
			
			hideLoading();
			
			refreshLayout.setRefreshing(false);
		}

	}

}
