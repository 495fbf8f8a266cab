/*
 * Shows the user's bookmarked suppliers. When the activity is created, the fragment checks for a
 * network and runs SupplierTask, which posts the supplier ids stored in BookmarkDbHelper along
 * with the saved user id and coordinates. The task parses the "supplier" array of the reply into
 * CategoryLink items and binds them to the list through BookmarkAdapter. The loading dialog,
 * preferences and database helper are built in onCreate and read by the task, so onCreate must run
 * before any load. A null response shows a toast, and the dialog is dismissed in every case.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.BookmarkAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;

import com.external.shared.core.DataManager;

import dorrirel.httpbeautyonclick.database.BookmarkDbHelper;
import dorrirel.httpbeautyonclick.ae.model.CategoryLink;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkFragment extends Fragment {

	SharedPreferences preferences;
	/**
	 * Reused across loads and cleared before each parse, so results from earlier loads do not pile
	 * up.
	 */
	ArrayList<CategoryLink> suppliers;
	ProgressDialog progressDialog;
	RelativeLayout backLayout;
	ListView listView;
	DataManager dataManager;
	/**
	 * Supplies the comma-joined bookmarked supplier ids sent as sup_ids.
	 */
	BookmarkDbHelper supplierStore;

	public BookmarkFragment() {
		// Required empty public constructor
		suppliers = new ArrayList<CategoryLink>();
	}

	/**
	 * The isShowing guard makes a second call a no-op once the dialog is already dismissed.
	 */
	public void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_bookmark, container,
				false);
		backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
		listView = (ListView) view.findViewById(R.id.listView);

		return view;
	}

	/**
	 * Starts a request only when a network is available; otherwise the no-network dialog appears
	 * and the list keeps its current contents.
	 */
	public void loadSuppliers() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			SupplierTask task = new SupplierTask();
			task.execute(new Void[0]);
		} else {
			CommonUtils.showNoNetworkDialog(getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built here and not in the constructor because getActivity() is only non-null once the
		// fragment is attached.
		progressDialog = new ProgressDialog(getActivity(),
				R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		dataManager = DataManager.getInstance();
		supplierStore = new BookmarkDbHelper(getActivity());
	}

	/**
	 * show() has to come before setContentView for the custom loading layout to replace the
	 * default dialog content; the guard stops repeated calls from re-showing it.
	 */
	public void showLoading() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Tells MainActivity that pressing back on this screen should not exit.
		MainActivity.exitOnBack = false;

		CommonUtils.trackScreen(getActivity(), "Bookmark");

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// Runs after onCreateView, so listView already exists when the task writes its adapter.
		loadSuppliers();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset on every resume, including a return from the back stack, to mark this as a nested
		// screen.
		Constants.onTopLevelScreen = false;
		Constants.onTopLevelTab = false;
	}

	/**************************************************************************
	 *	Service call to load suppliers
	 *
	 *
	 ***************************************************************************/
	class SupplierTask extends AsyncTask<Void, Void, String> {

		/**
		 * Holds the last parsed response and is only read inside onSuppliersLoaded.
		 */
		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showLoading();
		}

		/**
		 * Runs on the background thread. A missing user id falls back to "" and each missing
		 * coordinate to "0.0". A MalformedURLException leaves response null, which the UI thread
		 * reports as a failure.
		 */
		protected String requestSuppliers(Void... params) {
			String response = null;

			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("sup_ids", supplierStore
                    .getAllSupIds()));
			nameValuePairList.add(new BasicNameValuePair("user_id", preferences
					.getString(Constants.idKey, "")));
			nameValuePairList.add(new BasicNameValuePair("lat", preferences
					.getString(Constants.latitudeKey, "0.0")));
			nameValuePairList.add(new BasicNameValuePair("lng", preferences
					.getString(Constants.longitudeKey, "0.0")));

			try {
				response = httpHelper.post(
						new URL("http://salon-app.example/webservice/get_suppliers.php"),
						nameValuePairList);
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}
			return response;
		}

		/**
		 * Runs on the UI thread. optJSONArray returns null when "supplier" is absent or not an
		 * array, so an empty list gets bound. A JSONException from the top-level parse leaves the
		 * previous adapter in place but still dismisses the dialog.
		 */
		protected void onSuppliersLoaded(String response) {

			if (response != null) {

				try {
					if (suppliers.size() > 0) {
						suppliers.clear();
					}

					json = new JSONObject(response);

					JSONArray array = json.optJSONArray("supplier");

					if (array != null) {
						for (int i = 0; i < array.length(); i++) {

							// optJSONObject yields null for a non-object element, and that null is
							// handed to CategoryLink unchanged.
							JSONObject obj = array.optJSONObject(i);
							suppliers.add(new CategoryLink(obj));
						}
					}

					// The fragment can be detached while the request runs; skipping the adapter
					// then avoids building it with a null context.
					if (getActivity() != null) {
						listView.setAdapter(new BookmarkAdapter(getActivity(),
								suppliers));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			// Reached on success, on parse failure and on a null response alike, so the dialog
			// never outlives the task.
			hideLoading();
		}


		@Override
		protected String doInBackground(Void... params) {
			// Hands off to requestSuppliers, keeping the network step in a named method; params is
			// not used.
			return requestSuppliers(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onSuppliersLoaded(result);
		}
	}

}
