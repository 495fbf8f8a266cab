package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import dorrirel.httpbeautyonclick.ae.model.FeedItem;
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

	private static final LatLngBounds searchBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(
			-33.682247, 151.383362));

	ListView feedList;
	FeedAdapter supplierAdapter;
	PromotionAdapter feedAdapter;
	
	RelativeLayout newsLayout, promotionLayout;
	
	SwipeRefreshLayout refreshLayout;

	ImageView filterImage;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	TextView locationText;
	TextView searchCancel;
	RelativeLayout locationLayout;
	RelativeLayout searchLayout;
	RelativeLayout searchClearButton;
	AutoCompleteTextView searchEdit;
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

	boolean productMode = true;

	public ArrayList<Products> filteredProducts  = new ArrayList<Products>();
	public ArrayList<FeedItem> filteredSuppliers = new ArrayList<FeedItem>();

	public ArrayList<Products> categoryProducts = new ArrayList<Products>();
	public ArrayList<FeedItem> categorySuppliers = new ArrayList<FeedItem>();
	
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
			final com.google.android.gms.location.places.a_2 prediction = placesAdapter.getPrediction(position);
			final String placeId = prediction.b();

			prediction.b(null);
			com.google.android.gms.location.places.k.e
					.a(((MainActivity)j()).googleApiClient, placeId)
					.a(placeDetailsCallback);

		}
	};

	/**
	 * Callback for the place lookup: on success, stores the typed address
	 * and shows it in the location bar.
	 */
	private com.google.android.gms.common.api.h<com.google.android.gms.location.places.e> placeDetailsCallback
			= new com.google.android.gms.common.api.h<com.google.android.gms.location.places.e>() {
		@Override
		public void a(com.google.android.gms.location.places.e places) {
			if (!places.e().d()) {

				places.a();
				return;
			}

			places.b(0);
			places.a();
			SharedPreferences prefs = j().getSharedPreferences(
					k().getString(R.string.app_name),
					0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constants.fullAddressKey,      	searchQuery);
			editor.commit();

			CommonUtils.hideKeyboardFromEditText(j(), searchEdit);

			locationLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			
			locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
			
			keywordSearchEdit.setText("");
			
		}
	};
	
	public void setupListeners() {
		locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
		
		locationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				keywordLayout.setVisibility(View.VISIBLE);
				keywordSearchLayout.setVisibility(View.GONE);
				
				searchEdit.requestFocus();
				CommonUtils.showKeyboard(j(), searchEdit);
			}
		});
		
		searchCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				
				locationText.setText(prefs.getString(Constants.fullAddressKey, ""));
				
				CommonUtils.hideKeyboardFromEditText(j(), searchEdit);
			}
		});
		
		searchClearButton.setVisibility(View.GONE);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		placesAdapter = new PlaceAutocompleteAdapter(j(),
				((MainActivity)j()).googleApiClient,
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
				keywordLayout.setVisibility(View.GONE);
				keywordSearchLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				
				keywordSearchEdit.requestFocus();
				CommonUtils.showKeyboard(j(), keywordSearchEdit);
			}
		});
		
		keywordCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keywordLayout.setVisibility(View.VISIBLE);
				keywordSearchLayout.setVisibility(View.GONE);
				
				CommonUtils.hideKeyboardFromEditText(j(), keywordSearchEdit);
				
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
				filteredProducts.clear();
				filteredSuppliers.clear();

				if (keywordSearchEdit.getText().length() > 0) {
					keywordClearButton.setVisibility(View.VISIBLE);

					int inputLength=keywordSearchEdit.getText().length();

					// Prefix match on both lists, case-insensitive
					for (int i=0;i<((MainActivity)j()).productList.size();i++){
						if(inputLength<=((MainActivity)j()).productList.get(i).getName().length()){
							if (keywordSearchEdit.getText().toString().equalsIgnoreCase(((MainActivity)j()).productList.get(i).getName().subSequence(0, inputLength).toString()) )
							{

								filteredProducts.add(((MainActivity)j()).productList.get(i));
							}
						}
					}
					for(int j=0;j<((MainActivity)j()).feedItemList.size(); j++){
						if(inputLength<=((MainActivity)j()).feedItemList.get(j).getName().length()){

							if (keywordSearchEdit.getText().toString().equalsIgnoreCase(((MainActivity)j()).feedItemList.get(j).getName().subSequence(0, inputLength).toString()) )
							{

								filteredSuppliers.add(((MainActivity)j()).feedItemList.get(j));
							}
						}
					}

				}								
				else{
					keywordClearButton.setVisibility(View.GONE);
					for(int i=0;i<((MainActivity)j()).productList.size();i++){
						filteredProducts.add(((MainActivity)j()).productList.get(i));
					}
					for(int k=0;k<((MainActivity)j()).feedItemList.size();k++){
						filteredSuppliers.add(((MainActivity)j()).feedItemList.get(k));
					}
				}
				updateList(filteredProducts,filteredSuppliers);

			}
		});
		
		showAllItems();
		
	
		
	}
	
	
	public void showAllItems() {
		if (j() != null){
			ArrayList<Products>sort=((MainActivity)j()).productList;
			Collections.sort(sort,new ProductComparator());
			if (productMode) {
				feedAdapter = new PromotionAdapter(j(), sort,"Feed");
				feedList.setAdapter(feedAdapter);
			}else {
				supplierAdapter = new FeedAdapter(j(), ((MainActivity)j()).feedItemList);
				feedList.setAdapter(supplierAdapter);
			}
		}
		
	}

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
		addButton.setBackgroundTintList(k().getColorStateList(R.color.button_color));

		prefs = j().getSharedPreferences(k().getString(R.string.app_name), 0);
		prefsEditor = prefs.edit();

		if(prefs.getString("user_type", "").equals("blogger")) {
			addButton.setVisibility(View.VISIBLE);
		}
		else{
			addButton.setVisibility(View.GONE);
		}


		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity.resultHandler = null ;
				MainActivity.searchFragment = new PostFeedFragment() ;
				((MainActivity)j()).showFragment(MainActivity.searchFragment, true, false);

			}
		});
		
		refreshLayout.setOnRefreshListener(this);
		
		return view;
	}
	
	@Override
	public void onRefresh() {
		if (CommonUtils.isNetworkAvailable(j()))
		{
			refreshLayout.setRefreshing(true);

			new LocationUpdateTask().execute();	
		}
		else
		{
			refreshLayout.setRefreshing(false);
			CommonUtils.showNoNetworkDialog(j());
		}
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		
		loadingDialog = new ProgressDialog(j(), R.style.LoadingDialogTheme);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

	}
	public void updateList(ArrayList<Products> feeds,ArrayList<FeedItem>suppliers) {
	


		Collections.sort(feeds,new ProductComparator());
		if (j() != null) {


			if (productMode) {
				feedAdapter = new PromotionAdapter(j(), feeds,"Feed");
				feedList.setAdapter(feedAdapter);
			}
			else{
				supplierAdapter = new FeedAdapter(j(), suppliers);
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
		
		if (categoryIndex == 0) {
			showAllItems();
		} else {
			if (productMode) {
			
				for (int i=0;i<((MainActivity)j()).productList.size();i++){
					if(Integer.valueOf(((MainActivity)j()).productList.get(i).getCategoryId()) == categoryIndex){
						categoryProducts.add(((MainActivity)j()).productList.get(i));
					}
				}	
				feedAdapter = new PromotionAdapter(j(), categoryProducts,"Feed");
				feedList.setAdapter(feedAdapter);
			} else {
			
				for (int i=0;i<((MainActivity)j()).feedItemList.size();i++){
					if(Integer.valueOf(((MainActivity)j()).feedItemList.get(i).getCategoryId()) == categoryIndex){
						categorySuppliers.add(((MainActivity)j()).feedItemList.get(i));
					}
				}
				supplierAdapter = new FeedAdapter(j(), categorySuppliers);
				feedList.setAdapter(supplierAdapter);
			}
		}
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		
		MainActivity.exitOnBack = false;
		
		CommonUtils.trackScreen(j(), "Feed");		
		
		if (CommonUtils.isNetworkAvailable(j()))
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
			CommonUtils.showNoNetworkDialog(j());
		}
		
		promotionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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

				keywordSearchEdit.setText("");
				searchEdit.setText("");
				
				keywordSearchLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				
				keywordLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				
				CommonUtils.hideKeyboard(j(), r());
				
				final CharSequence[] items = {"All Categories", "Jewelry & Watches", "Cosmetics", "Fashion", "Beauty Saloon", "Aesthetic & Fitness", "Perfumes", "Cancel"};
				AlertDialog.Builder alert = new AlertDialog.Builder(j());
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
		
		if (!Constants.featureFlagFour)
			setupListeners();
		
	}
	
	@Override
	public void s() {
		super.s();
		
		Constants.featureFlagOne = true;
		
		if (productMode)
			feedAdapter.notifyDataSetChanged();
		else
			supplierAdapter.notifyDataSetChanged();
	}
	
	// Sorts products by id, highest first
	public static class ProductComparator implements Comparator 
	{
		public int compareProducts(Products a,Products b) {
		
			int aDate=Integer.parseInt(a.productId);
			int bDate=Integer.parseInt(b.productId);

			return bDate-aDate;
		}
		@Override
		public int compare(Object a, Object b) {
			return compareProducts((Products)a, (Products)b);
		}
	}
	
	// Background task that posts the current location and loads the feed data
	class LocationUpdateTask extends AsyncTask<Void, Void, String> {
		JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Showing custom loading dialog
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {			
			String locationResult = null;		
			
			HttpHelper helper = new HttpHelper();
			
			String id = prefs.getString(Constants.idKey, "");
			
			List<NameValuePair> requestData = new ArrayList<NameValuePair>();	

			requestData.add(new BasicNameValuePair("user_id", id));
			requestData.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeAltKey, "0.0")));
			requestData.add(new BasicNameValuePair("long", prefs.getString(Constants.longitudeAltKey, "0.0")));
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
					if (j() != null)
					{
						// Clear the pending-load flag
						prefsEditor.putBoolean("load", false);
						prefsEditor.commit();
					
						result = new JSONObject(locationResult);
						
						if (j() != null)
						{

							if (((MainActivity)j()).sliderList.size() > 0)
								((MainActivity)j()).sliderList.clear();
							
							JSONArray sliderArray = result.getJSONArray("slider_show_suppliers");
							for(int i = 0; i < sliderArray.length(); i++) {
								JSONObject obj = sliderArray.getJSONObject(i);
								
								Banner banner = new Banner(obj);
								
								(((MainActivity)j())).sliderList.add(banner);								
							}

							// Clearing previous product list and supplier list
							if (((MainActivity)j()).productList.size() > 0)
								((MainActivity)j()).productList.clear();
							
							if (((MainActivity)j()).supplierList.size() > 0)
								((MainActivity)j()).supplierList.clear();

							// Processing supplier JSON
							if(result.get("supplier") instanceof JSONArray) {
								JSONArray suppliersArray = result.getJSONArray("supplier");
								for(int i = 0; i < suppliersArray.length(); i++) {
									JSONObject obj = suppliersArray.getJSONObject(i);
									
									BookmarkItem item = new BookmarkItem(obj);
									
									((MainActivity)j()).supplierList.add(item);

								}
							}
						
							// Processing supplier's products
							if (result.has("products")){
								if (result.get("products") instanceof JSONArray)
								{
									JSONArray productsArray = result.getJSONArray("products");
									for(int i = 0; i < productsArray.length(); i++) {
										JSONObject objProduct = productsArray.getJSONObject(i);
										
										Products product = new Products(objProduct,
												Constants.supplierType);

										(((MainActivity)j())).productList.add(product);
									}
								}
							}

							
							if(!result.isNull("Blogger")) {
								JSONArray productsArray = result.getJSONArray("Blogger");
								for(int i = 0; i < productsArray.length(); i++) {
									JSONObject objProduct = productsArray.getJSONObject(i);

									Products bloggerProduct =
											new Products(objProduct, Constants.bloggerType);

									(((MainActivity)j())).productList.add(bloggerProduct);
								}

							}	

							// Clearing previous feed item list
							if (((MainActivity)j()).feedItemList.size() > 0)
								((MainActivity)j()).feedItemList.clear();

							// Processing user details
							JSONArray detailsArray = result.getJSONArray("My_Details");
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

							
							if (((MainActivity)j()).offerList.size() > 0)
								((MainActivity)j()).offerList.clear();
							
							JSONArray offerArray = result.getJSONArray("Banner");
							for(int i = 0; i < offerArray.length(); i++) {
								JSONObject obj = offerArray.getJSONObject(i);

								Offer obj1 = new Offer(obj);

								(((MainActivity)j())).offerList.add(obj1);
							}
							
						}
						

						Collections.sort((((MainActivity)j())).productList,new ProductComparator());
						

						setupListeners();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (j() != null)
				{
					Toast.makeText(j(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
				}
			}
			
			Constants.featureFlagFour = false;
			
			hideLoading();
			
			refreshLayout.setRefreshing(false);
		}

	}

}
