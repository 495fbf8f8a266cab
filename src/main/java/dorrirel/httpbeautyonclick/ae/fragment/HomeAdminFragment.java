/*
 * Shows the admin media feed held in MainActivity's offers list, and reloads the whole home data
 * set from the server on request. onCreateView binds the list to the offers the activity already
 * has, then starts a HomeDataTask when the "load" preference is true; a swipe-to-refresh starts
 * one too. The task posts the saved user id and search location in the background. On the UI
 * thread it parses the JSON reply into the activity's shared lists (banners, allShops, products,
 * offers, coupons), rewrites the saved user details in preferences and sorts the products. The
 * progress dialog built in onCreate appears only when no swipe spinner is running, and both stop
 * when the task ends.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.MediaAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.MediaItem;
import dorrirel.httpbeautyonclick.ae.model.Banner;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.Offer;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built once in onCreate and reused by every task run; showLoadingDialog and hideLoadingDialog
     * only toggle it, so onCreate must have run before any task starts.
     */
    ProgressDialog progressDialog;
    ListView listView;
    SharedPreferences prefs;
    /**
     * One editor shared by the whole fragment; the "load" flag cleared in handleResponse reaches
     * storage only through the commit after My_Details is parsed, so a JSON error before that
     * leaves the flag as it was.
     */
    SharedPreferences.Editor prefsEditor;
    SwipeRefreshLayout swipeRefresh;
    String sectionName = "HomeAdmin";
    private RefreshCallback refreshCallback;

    /**
     * Replaced with a new MediaAdapter on every updateAdminList call rather than updated in place.
     */
    private MediaAdapter adminAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_admin, container, false);

        listView = (ListView) view.findViewById(R.id.admin_feed_list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);


        // Preferences come from the file named by the app_name string; they hold the user id, the
        // search location and the "load" flag read below.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Fills the list from the offers the activity already holds, so a recreated view shows the
        // last feed before any network call.
        updateAdminList(((MainActivity) getActivity()).offers);

        // The flag defaults to false, so the fetch runs only when the flag was set to true
        // elsewhere; a successful parse clears it.
        if (prefs.getBoolean("load", false)) {
            new HomeDataTask().execute();
        }

        return view;

    }


    /**
     * Runs while the swipe spinner is already visible, so showLoadingDialog skips the modal dialog
     * for this run.
     */
    @Override
    public void onRefresh() {
        new HomeDataTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Each execute uses a fresh instance: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs fetchHomeData on a worker thread.
     */
    class HomeDataTask extends AsyncTask<Void, Void, String> {

        /**
         * Holds the parsed reply; the String parameter of handleResponse has the same name, hence
         * the explicit this.response.
         */
        JSONObject response;


        @Override
        protected String doInBackground(Void... voids) {
            return fetchHomeData(voids);
        }


        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Sends user_id (empty string if none is saved), lat and long (default "0.0") and loc
         * (default the literal text "null") as form pairs. Returns null only if the URL cannot be
         * built or HttpHelper.post itself yields null; handleResponse treats null as failure.
         */
        protected String fetchHomeData(Void... params) {
            String response = null;

            final HttpHelper httpHelper = new HttpHelper();
            final String userId = prefs.getString(Constants.idKey, "");
            final List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("user_id", userId));
            nameValuePairs.add(new BasicNameValuePair("lat", prefs.getString(Constants.searchLatitudeKey, "0.0")));
            nameValuePairs.add(new BasicNameValuePair("long", prefs.getString(Constants.searchLongitudeKey, "0.0")));
            nameValuePairs.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "null")));
            URL url;
            try {
                url = new URL("http://shop.example/webservice/locationupdate.php");
                response = httpHelper.post(url, nameValuePairs);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void handleResponse(String response) {
            if (response != null) {
                prefsEditor.putBoolean("load", false);

                try {
                    if (getActivity() != null) {
                        // Skip anything the server sends before the JSON object
                        String result = response;
                        // For a reply such as ok{"a":1}, indexOf gives 2 and result becomes
                        // {"a":1}; with no brace at all the whole text is parsed, and JSONObject
                        // throws the JSONException caught below.
                        if (result.indexOf("{") != -1) {
                            int start = result.indexOf("{");
                            result = result.substring(start, result.length());
                        }

                        this.response = new JSONObject(result);

                        // Products are cleared once here, and both the "products" and "Blogger"
                        // arrays are appended later, so the list ends up holding both kinds.
                        if (((MainActivity) getActivity()).products.size() > 0) {
                            ((MainActivity) getActivity()).products.clear();
                        }

                        if (getActivity() != null) {

                            if (((MainActivity) getActivity()).banners.size() > 0) {
                                ((MainActivity) getActivity()).banners.clear();
                            }
                            // "slider_show_suppliers", "supplier", "My_Details" and "Banner" are
                            // required: getJSONArray throws when a key is missing, which jumps to
                            // the catch and leaves every later list unfilled.
                            final JSONArray slidershowJsonArray = this.response.getJSONArray("slider_show_suppliers");
                            for (int i = 0; i < slidershowJsonArray.length(); i++) {
                                final Banner banner = new Banner(slidershowJsonArray.getJSONObject(i));
                                ((MainActivity) getActivity()).banners.add(banner);
                            }

                            if (((MainActivity) getActivity()).allShops.size() > 0) {
                                ((MainActivity) getActivity()).allShops.clear();
                            }
                            final JSONArray supplierJsonArray = this.response.getJSONArray("supplier");
                            for (int i = 0; i < supplierJsonArray.length(); i++) {
                                final BookmarkItem bookmark = new BookmarkItem(supplierJsonArray.getJSONObject(i));
                                ((MainActivity) getActivity()).allShops.add(bookmark);
                            }

                            // "products", "Admin" and "Blogger" are optional; isNull is true both
                            // when the key is absent and when it holds JSON null.
                            if (!this.response.isNull("products")) {
                                final JSONArray productsJsonArray = this.response.getJSONArray("products");
                                for (int i = 0; i < productsJsonArray.length(); i++) {
                                    final Products product = new Products(productsJsonArray.getJSONObject(i), Constants.supplierType);
                                    ((MainActivity) getActivity()).products.add(product);
                                }
                            }


                            ((MainActivity) getActivity()).offers.clear();
                            // Offers were cleared just above without any condition, so a reply
                            // without "Admin" leaves the admin feed empty.
                            if (!this.response.isNull("Admin")) {
                                final JSONArray adminJsonArray = this.response.getJSONArray("Admin");

                                for (int i = 0; i < adminJsonArray.length(); i++) {
                                    final MediaItem mediaItem = new MediaItem(adminJsonArray.getJSONObject(i));
                                    ((MainActivity) getActivity()).offers.add(mediaItem);
                                }

                            }

                            // Rebinds the list as soon as offers are rebuilt, so the new admin
                            // feed is shown even if a later step throws.
                            updateAdminList(((MainActivity) getActivity()).offers);




                            if (!this.response.isNull("Blogger")) {
                                final JSONArray bloggerJsonArray = this.response.getJSONArray("Blogger");

                                for (int i = 0; i < bloggerJsonArray.length(); i++) {
                                    // Blogger entries are tagged with bloggerType, while supplier
                                    // entries carry supplierType; the sort at the end mixes the
                                    // two.
                                    final Products product = new Products(bloggerJsonArray.getJSONObject(i), Constants.bloggerType);
                                    ((MainActivity) getActivity()).products.add(product);
                                }
                            }

                            if (((MainActivity) getActivity()).userDetails.size() > 0) {
                                ((MainActivity) getActivity()).userDetails.clear();
                            }

                            // Only the first element of My_Details is read; an empty array throws
                            // JSONException, and the id saved here replaces the one sent in the
                            // request.
                            final JSONObject userJsonObject = this.response.getJSONArray("My_Details").getJSONObject(0);
                            prefsEditor.putString(Constants.idKey, userJsonObject.getString("id"));
                            prefsEditor.putString(Constants.nameKey, userJsonObject.getString("name"));
                            prefsEditor.putString(Constants.emailKey, userJsonObject.getString("email"));
                            prefsEditor.putString(Constants.verificationCodeKey, userJsonObject.getString("u_vcode"));
                            prefsEditor.putString(Constants.passwordKey, userJsonObject.getString("password"));
                            prefsEditor.putString(Constants.phoneNumberKey, userJsonObject.getString("phone"));
                            prefsEditor.putString(Constants.profileImageKey, userJsonObject.getString("image"));
                            prefsEditor.putString(Constants.fullAddressKey, userJsonObject.getString("location"));
                            prefsEditor.putString(Constants.latitudeKey, userJsonObject.getString("latitude"));
                            prefsEditor.putString(Constants.longitudeKey, userJsonObject.getString("longitude"));
                            // commit writes every pending put, including load=false, synchronously
                            // before parsing goes on.
                            prefsEditor.commit();

                            if (((MainActivity) getActivity()).coupons.size() > 0) {
                                ((MainActivity) getActivity()).coupons.clear();
                            }

                            // The "Banner" array fills coupons with Offer objects; the banners
                            // list was filled from "slider_show_suppliers" instead.
                            final JSONArray offersJsonArray = this.response.getJSONArray("Banner");
                            for (int i = 0; i < offersJsonArray.length(); i++) {
                                final Offer offer = new Offer(offersJsonArray.getJSONObject(i));
                                ((MainActivity) getActivity()).coupons.add(offer);
                            }

                        }

                        // Runs only when every earlier step parsed without throwing; the order
                        // comes from FeedFragment.ProductComparator.
                        Collections.sort(((MainActivity) getActivity()).products, new FeedFragment.ProductComparator());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }
            }
            // Reached on every path (success, null reply or JSON error), so the spinner and dialog
            // always stop and Constants.feedLoading is reset.
            swipeRefresh.setRefreshing(false);
            hideLoadingDialog();
            Constants.feedLoading = false;
        }
    }

    /**
     * Always binds the activity's offers list, which handleResponse fills, and does nothing once
     * the fragment is detached.
     */
    public void updateAdminList(ArrayList<MediaItem> adminArray) {
        if (getActivity() != null) {
            adminAdapter = new MediaAdapter(getActivity(), ((MainActivity) getActivity()).offers);
            listView.setAdapter(adminAdapter);
            adminAdapter.notifyDataSetChanged();
        }
    }

    public void hideLoadingDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        // Skipped while the swipe spinner shows, so only one loading indicator appears;
        // setContentView comes after show because ProgressDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        if (!progressDialog.isShowing() && !swipeRefresh.isRefreshing()) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        refreshCallback = null;
    }

    public interface RefreshCallback {

    }

    @Override

    public void onResume() {
        super.onResume();
        // Set true while this tab is visible; the detail and photo screens set it false in their
        // onResume.
        Constants.mainTabShown = true;
    }
}
