/*
 * Lists the coupons the current user has redeemed. It posts the stored user id to a web service
 * and joins each coupon to its supplier from the same response. onCreate builds the progress
 * dialog before onCreateView starts the first CouponLoadTask; a pull-to-refresh starts another.
 * Each task shows a loading indicator, posts in the background, then on the UI thread replaces the
 * coupons list and adapter and stops both indicators. An empty result shows a toast and leaves the
 * screen through the back button's handler.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.RedeemedCouponAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Record;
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

public class RedeemedCouponFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by CouponLoadTask and handed to the adapter. It is cleared at the start of each
     * successful response, so a refresh replaces entries rather than appending.
     */
    public ArrayList<Record> coupons = new ArrayList<Record>();
    String logTag = "RedeemedCouponFragment";
    ProgressDialog progressDialog;
    private CouponListener listener;
    ListView couponList;

    SwipeRefreshLayout refreshLayout;

    RelativeLayout backLayout;

    SharedPreferences prefs;

    /**
     * Set when the server returns no coupons. hideLoadingDialog checks it to close the screen.
     */
    boolean noCoupons = false;
    private RedeemedCouponAdapter couponAdapter = null;

    /**
     * Runs at the end of every load. When the load found no coupons, it fires the back layout's
     * click handler, which calls onBackPressed, so the screen closes right after the toast.
     */
    public void hideLoadingDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // Leave the screen when the user has no redeemed coupons
        if (noCoupons) {
            backLayout.callOnClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeemed_coupon, container, false);
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        couponList = (ListView) rootView.findViewById(R.id.coupon_list);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.lay_back);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);

        // The first load starts without the network check that onRefresh performs.
        new CouponLoadTask().execute();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onRefresh() {
        // With a network, the swipe spinner is turned on before the task starts, so
        // showLoadingDialog skips the modal dialog. Without one, the spinner is stopped and the
        // no-network dialog is shown instead.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(true);
            new CouponLoadTask().execute();
        } else {
            refreshLayout.setRefreshing(false);
            CommonUtils.showNoNetworkDialog(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreate runs before onCreateView, where the first task's
        // onPreExecute needs this dialog.
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void showLoadingDialog() {
        // Shows at most one loading indicator. It does nothing if the dialog is already up or the
        // swipe spinner is running.
        if (!progressDialog.isShowing() && !refreshLayout.isRefreshing()) {
            progressDialog.show();
            // Called after show so the custom loading layout replaces the one the dialog builds
            // when it is first shown.
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared flags that HomeTabsFragment sets, marking that the main tabs are no
        // longer in front.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }

    public interface CouponListener {
    }

    class CouponLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpHelper helper = new HttpHelper();
            String response = null;
            String userId = prefs.getString(Constants.idKey, "");
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

            nameValuePairList.add(new BasicNameValuePair("user_id", userId));
            try {
                response = helper.post(new URL("http://salonapp.example/webservice/get_user_coupon.php"), nameValuePairList);
                return response;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The request can finish after the fragment has left its activity. Returning early
            // avoids Toast and adapter calls with a null context.
            if (getActivity() == null) return;

            if (response != null) {
                if (coupons.size() > 0) {
                    coupons.clear();
                }


                try {
                    // Index 0 holds the coupons, index 1 the suppliers
                    JSONArray jsonArray = new JSONArray(response);

                    JSONArray dealsArray = jsonArray.getJSONArray(0);
                    // With no coupons, the adapter below is still set, with an empty list.
                    // hideLoadingDialog then navigates back.
                    if (dealsArray.length() == 0) {
                        noCoupons = true;
                        Toast.makeText(getActivity(), "Till now you have't redeem any coupon", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray supplierJsonArray = jsonArray.getJSONArray(1);
                        for (int i = 0; i < dealsArray.length(); i++) {
                            // Each element is read as a string and parsed again into its own
                            // JSONObject.
                            JSONObject dealsObject = new JSONObject(dealsArray.getString(i));
                            Record coupon = new Record();

                            // Coupon fields are stored in Record setters whose names do not
                            // describe them (for example cpn_id in name, price in code).
                            // RedeemedCouponAdapter has to read them back through the matching
                            // getters.
                            coupon.setName(dealsObject.getString("cpn_id"));
                            coupon.setCode(dealsObject.getString("cpn_price"));
                            coupon.setLabel(dealsObject.getString("cpn_quantity"));
                            coupon.setCountry(dealsObject.getString("coupon_points"));
                            coupon.setAddress(dealsObject.getString("cpn_description"));
                            coupon.setPhone(dealsObject.getString("cpn_exp_date"));
                            coupon.setEmail(dealsObject.getString("cpn_no_of_redeem"));
                            coupon.setPayload(dealsObject.getString("cpn_redeemed"));
                            coupon.setUrl(dealsObject.getString("supplier_id"));

                            // Searches the suppliers linearly for each coupon, comparing trimmed
                            // ids. A coupon with no matching supplier keeps image, status and note
                            // unset.
                            for (int j = 0; j < supplierJsonArray.length(); j++) {
                                JSONObject supplierJsonObject = new JSONObject(supplierJsonArray.getString(j));
                                Log.d(logTag, "onPostExecute: " + dealsObject.getString("supplier_id") + " " + supplierJsonObject.getString("id"));
                                if (dealsObject.getString("supplier_id").trim().equals(supplierJsonObject.getString("id").trim())) {
                                    Log.d(logTag, "onPostExecute: " + dealsObject.getString("supplier_id") + " " + supplierJsonObject.getString("id"));
                                    coupon.setImageUrl(supplierJsonObject.getString("image"));
                                    // The supplier's latitude is kept in status and its longitude
                                    // in note.
                                    coupon.setStatus(supplierJsonObject.getString("cityLat"));
                                    coupon.setNote(supplierJsonObject.getString("cityLng"));
                                    // Stop at the first matching supplier
                                    j = supplierJsonArray.length();
                                }
                            }
                            coupons.add(coupon);
                        }
                    }
                    // A new adapter is built on every load rather than the old one being
                    // refreshed.
                    couponAdapter = new RedeemedCouponAdapter(getActivity(), coupons);
                    couponList.setAdapter(couponAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            // Runs on every path, so the swipe spinner and the dialog are always cleared after a
            // load.
            refreshLayout.setRefreshing(false);
            hideLoadingDialog();
        }
    }
}
