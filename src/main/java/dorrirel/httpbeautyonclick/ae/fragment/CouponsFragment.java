/*
 * Shows a searchable list of coupons that it fetches from a web service and splits into
 * MainActivity's services and recentServices lists. A CouponLoadTask posts the request off the UI
 * thread, then parses the JSON reply on the UI thread, joining each coupon to its supplier's
 * vendor entry. The text watcher filters MainActivity.services by name prefix into the coupons
 * list and rebuilds the adapter on every edit. Loading starts from onCreateView when the stored
 * "load" flag is true, or from swipe-to-refresh. The progress dialog must be built in onCreate
 * before showLoading or hideLoading run.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.CouponAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ProgressDialog progressDialog;
    ListView couponList;
    AutoCompleteTextView searchField;
    /**
     * Filtered results of the search field; cleared and rebuilt from MainActivity.services on
     * every text change, then handed to the adapter.
     */
    public ArrayList<Record> coupons = new ArrayList<>();

    private CouponListener listener;

    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public interface CouponListener {
    }

    ImageView filterButton;
    /**
     * Log tag used by the vendor-matching debug output in parseCoupons.
     */
    String tag = "CouponsFragment";
    SwipeRefreshLayout refreshLayout;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private CouponAdapter adapter = null;
    boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons, container, false);


        couponList = (ListView) view.findViewById(R.id.coupon_list);
        filterButton = (ImageView) view.findViewById(R.id.iv_filter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        // The preferences file is named after the app_name string resource and opened in private
        // mode.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        editor = preferences.edit();


        // The flag defaults to false, so nothing loads here unless it was stored as true; the list
        // then stays empty until a refresh or a search edit.
        if (preferences.getBoolean("load", false)) {

            // refreshLayout is not refreshing yet, so onPreExecute shows the full progress dialog
            // rather than relying on the swipe spinner.
            new CouponLoadTask().execute();

        }


        searchField = (AutoCompleteTextView) view.findViewById(R.id.edit_search_keyword);
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // coupons is refilled from scratch on each edit, so results always reflect the
                // currently loaded services, never earlier filtered results.
                coupons.clear();
                if (searchField.getText().length() > 0) {

                    // typedLength holds the typed length, e.g. "sp" gives 2, and is compared against
                    // that many leading characters of each name.
                    int typedLength = searchField.getText().length();

                    // Keep the coupons whose name starts with the typed text (case-insensitive)
                    for (int x = 0; x < ((MainActivity) getActivity()).services.size(); x++) {
                        // Names shorter than the typed text are skipped, so subSequence(0, typedLength)
                        // never runs past the end: typing "spas" (4) skips "Spa" (3).
                        if (typedLength <= ((MainActivity) getActivity()).services.get(x).getName().length()) {
                            // getName() holds the value parseCoupons stored from "cpn_id", so
                            // typing "12" keeps a record whose name is "123" but not one named
                            // "312".
                            if (searchField.getText().toString().equalsIgnoreCase((String) ((MainActivity) getActivity()).services.get(x).getName().subSequence(0, typedLength))) {
                                coupons.add(((MainActivity) getActivity()).services.get(x));


                            }
                        }
                    }
                } else {
                    // An empty field restores every loaded service, in their loaded order.
                    for (int i = 0; i < ((MainActivity) getActivity()).services.size(); ++i) {
                        coupons.add(((MainActivity) getActivity()).services.get(i));


                    }
                }
                showCoupons(coupons);


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).showFragment(MainActivity.couponFilterFragment = new CouponFilterFragment(), false, false);
                // Gives the filter fragment a reference back to this instance, set right after
                // showFragment is called.
                MainActivity.couponFilterFragment.couponsFragment = CouponsFragment.this;

            }
        });


        return view;
    }

    // Swipe-to-refresh callback: reload the coupons when the network is available
    @Override
    public void onRefresh() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // Setting refreshing to true before execute makes showLoading skip the progress
            // dialog, so only the swipe spinner shows.
            refreshLayout.setRefreshing(true);
            new CouponLoadTask().execute();
        } else {
            // Stops the spinner the swipe gesture started, since no task will run to stop it.
            refreshLayout.setRefreshing(false);
            CommonUtils.showNoNetworkDialog(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView can start a load, so showLoading and hideLoading always
        // have a dialog; it cannot be cancelled, so it stays until hideLoading.
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * A new adapter is built on each call; nothing happens when getActivity() returns null.
     */
    public void showCoupons(ArrayList<Record> services) {
        if (getActivity() != null) {
            adapter = new CouponAdapter(getActivity(), services);
            couponList.setAdapter(adapter);
            // The adapter is brand new, so this notify only asks the list to redraw its rows.
            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Inner, non-static task that reads and writes the fragment's fields: onPreExecute and
     * onPostExecute run on the UI thread, and doInBackground runs fetchCoupons on a worker thread.
     */
    class CouponLoadTask extends AsyncTask<Void, Integer, String> {

        /**
         * Sends a POST with no parameters and returns the raw body; a malformed URL is only
         * logged, and null goes to parseCoupons.
         */
        protected String fetchCoupons(Void... voids) {

            HttpHelper httpRequestHelper = new HttpHelper();

            URL url = null;

            ArrayList<NameValuePair> params = new ArrayList<>();

            String response = null;

            try {

                url = new URL("http://coupons.example/webservice/get_coupon.php");
                response = httpRequestHelper.post(url, params);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return response;


        }

        /**
         * Rebuilds MainActivity.services and recentServices from the reply; a null reply or a
         * detached fragment only gets a toast, and both paths end by stopping the spinner and
         * dialog.
         */
        protected void parseCoupons(String jsonString) {

            if (jsonString != null && getActivity() != null) {
                // Both lists are emptied first, so a refresh replaces the earlier data instead of
                // appending to it.
                if (((MainActivity) getActivity()).services.size() > 0) {
                    ((MainActivity) getActivity()).services.clear();
                }
                ((MainActivity) getActivity()).recentServices.clear();

                try {
                    // The reply must be an array whose element 0 holds coupons and element 1 holds
                    // vendors; each element is read as a string and parsed again as an object.
                    JSONArray jsonArray = new JSONArray(jsonString);

                    JSONArray couponArray = jsonArray.getJSONArray(0);

                    JSONArray vendorsArray = jsonArray.getJSONArray(1);

                    for (int counter = 0; counter < couponArray.length(); counter++) {

                        JSONObject couponObject = new JSONObject(couponArray.getString(counter));

                        Record record = new Record();

                        record.setName(couponObject.getString("cpn_id"));
                        record.setCode(couponObject.getString("cpn_price"));
                        record.setLabel(couponObject.getString("cpn_quantity"));
                        record.setCountry(couponObject.getString("coupon_points"));
                        record.setAddress(couponObject.getString("cpn_description"));
                        record.setPhone(couponObject.getString("cpn_exp_date"));
                        record.setEmail(couponObject.getString("cpn_no_of_redeem"));

                        // Any missing key or a non-numeric "cpn_redeemed" throws JSONException and
                        // ends the whole loop, leaving only the records added before it in the
                        // lists.
                        record.setTotal(couponObject.getInt("cpn_redeemed"));

                        record.setUrl(couponObject.getString("supplier_id"));

                        record.setCity(couponObject.getString("type"));

                        // Attach the image and location of the coupon's supplier; stop at the first match
                        for (int vendorCounter = 0; vendorCounter < vendorsArray.length(); vendorCounter++) {

                            JSONObject vendorObject = new JSONObject(vendorsArray.getString(vendorCounter));
                            Log.d(tag, "onPostExecute: " + couponObject.getString("supplier_id") + " " + vendorObject.getString("id"));
                            // Both ids are trimmed, so " 7" matches "7"; a coupon with no matching
                            // vendor keeps its image, coordinates and count unset.
                            if (couponObject.getString("supplier_id").trim().equals(vendorObject.getString("id").trim())) {
                                Log.d(tag, "onPostExecute: " + couponObject.getString("supplier_id") + " " + vendorObject.getString("id"));
                                record.setImageUrl(vendorObject.getString("image"));

                                record.setStatus(vendorObject.getString("cityLat"));
                                record.setNote(vendorObject.getString("cityLng"));

                                record.setCount(vendorObject.getInt("pin"));

                                vendorCounter = vendorsArray.length();
                            }
                        }

                        // getCity() holds the coupon's "type"; only an exact, case-sensitive
                        // "Coupon" goes to services, and every other type goes to recentServices.
                        if (record.getCity().equals("Coupon")) {
                            ((MainActivity) getActivity()).services.add(record);
                        } else {
                            ((MainActivity) getActivity()).recentServices.add(record);
                        }

                    }

                    // Only services is bound to the list here; recentServices is filled but not
                    // shown by this fragment.
                    adapter = new CouponAdapter(getActivity(), ((MainActivity) getActivity()).services);

                    couponList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is null when the first load fails before any list was shown, so
                    // there is nothing to refresh.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }


            } else {


                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }
            }
            // Runs after both the success and failure paths, so the spinner and dialog are cleared
            // however the parse ends.
            refreshLayout.setRefreshing(false);
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchCoupons(voids);
        }


        @Override
        protected void onPostExecute(String s) {
            parseCoupons(s);
        }
    }

    public void showLoading() {
        if (!progressDialog.isShowing()) {
            // The dialog is shown only while refreshLayout.isRefreshing() is false.
            if (!refreshLayout.isRefreshing()) {
                // show() must come first: the dialog builds its own layout when first shown, which
                // would replace a content view set earlier.
                progressDialog.show();
                progressDialog.setContentView(R.layout.dialog_loading);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared static flag to true each time this fragment resumes.
        Constants.mainTabShown = true;
    }
}
