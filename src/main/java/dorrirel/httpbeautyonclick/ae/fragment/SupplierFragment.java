/*
 * Shows one banner image in the home screen's banner pager and opens the supplier that banner
 * points to when tapped. newInstance stores the layout, image and banner position as arguments,
 * which onCreate reads before onCreateView inflates the layout and loads the image. A tap clears
 * HomeFragment's banner handler and looks up the banner at the same position in MainActivity's
 * banners list. A type "1" banner opens the supplier detail page directly; any other type fetches
 * the supplier with LoadSupplierTask, then opens a product list if it has products or the detail
 * page if not.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierFragment extends Fragment {
	private int layoutId;
	private ImageView imageView;
	private String imageUrl;
	/**
	 * Index into MainActivity's banners list; it must still be valid for that list when the image
	 * is tapped and when the task finishes.
	 */
	private int position;
	ImageLoader imageLoader;
	SharedPreferences prefs;
	ProgressDialog loadingDialog;
	public static SupplierFragment newInstance(final int layoutId, final String imageUrl,int position) {
		SupplierFragment fragment = new SupplierFragment();
		final Bundle bdl = new Bundle();
		bdl.putInt("layoutId", layoutId);
		// The image value is stored under this key and read back under the same key in onCreate.
		bdl.putString("guidanceImgId", imageUrl);
		bdl.putInt("position", position);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(layoutId, container,false);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		// A value containing http is a full URL; otherwise it is a file name appended to the
		// supplier image folder.
		if(imageUrl.contains("http")){
			imageLoader.displayImage(imageUrl, imageView);
		} else {
			imageLoader.displayImage("http://app-server.example/multimedia/suppliers/" + imageUrl, imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes every pending callback and message from HomeFragment's banner handler
				// before this screen is left.
				HomeFragment.bannerHandler.removeCallbacksAndMessages(null);
				if(((MainActivity)getActivity()).banners.get(position).getType().equals("1")){
					((MainActivity)getActivity()).showFragment(SupplierDetailFragment.newInstance(((MainActivity)getActivity()).banners.get(position).getSupplierId(), ((MainActivity)getActivity()).banners.get(position).getSupplierName()), true,false);
				} else {
					if(CommonUtils.isNetworkAvailable(getActivity())){
						new LoadSupplierTask(((MainActivity)getActivity()).banners.get(position).getSupplierId()).execute();
					} else {
						CommonUtils.showNoNetworkDialog(getActivity());
					}
				}
				
			}
		});
		return rootView;
	}
	
	public void showLoading(){
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
			loadingDialog.setContentView(R.layout.dialog_loading);			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutId = getArguments().getInt("layoutId");
		imageUrl = getArguments().getString("guidanceImgId");
		position = getArguments().getInt("position");
		imageLoader = ImageLoader.getInstance();
		// The app-named private preferences file that supplies the user id and coordinates
		// LoadSupplierTask sends.
		prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		loadingDialog = new ProgressDialog(getActivity(),R.style.LoadingDialogTheme);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	public void hideLoading(){
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Posts the banner's supplier id, the user id and the stored location; only the first supplier
	 * in the reply is used.
	 */
	class LoadSupplierTask extends AsyncTask<Void, Void, String>{
		String supplierIds;
		LoadSupplierTask(String supplierIds){
			this.supplierIds = supplierIds;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected String fetchSuppliers(Void[] params) {
			String res = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("sup_ids", supplierIds));
			data.add(new BasicNameValuePair("user_id", prefs.getString(Constants.idKey, "")));
			// Missing coordinates are sent as the string 0.0 rather than being left out.
			data.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey, "0.0")));
			data.add(new BasicNameValuePair("lng", prefs.getString(Constants.longitudeKey, "0.0")));

			try {
				res = httpHelper.post(new URL("http://app-server.example/webservice/get_suppliers.php"), data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchSuppliers(params);
		}

		JSONObject response;
		protected void handleResult(String result){
			if(result!=null){
				try {
					response = new JSONObject(result);
					// Throws JSONException when the supplier array is missing or empty; the catch
					// only logs it and dismisses the dialog.
					JSONObject supplier = response.getJSONArray("supplier").getJSONObject(0);
					ArrayList<Products> products = new ArrayList<Products>();

					if(supplier.has("products")){
						JSONArray prods = supplier.getJSONArray("products");
						for(int r=0;r<prods.length();r++){
							products.add(new Products(prods.getJSONObject(r),Constants.supplierType));
						}
					}
					// The dialog is dismissed before the attachment check, so it is closed even
					// when the activity is gone.
					hideLoading();
					if(getActivity() == null) return;
					// With products, for example 3 parsed entries, the company page lists them.
					// With none, the banner's supplier detail page opens, the same as for a type 1
					// banner.
					if(products.size()>0){
						((MainActivity)getActivity()).showFragment(CompanyFragment.newInstance(products),true,false);
					} else {
					((MainActivity)getActivity()).showFragment(SupplierDetailFragment.newInstance(((MainActivity)getActivity()).banners.get(position).getSupplierId(), ((MainActivity)getActivity()).banners.get(position).getSupplierName()), true,false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
				}
			} else {
				hideLoading();
				if(getActivity() != null)
					Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

	}

}
