/*
 * Loads the reviews of one supplier from a web service and shows them in a list under the
 * supplier's name. newInstance stores the supplier id and name as arguments, and onCreate builds a
 * loading dialog that the user cannot cancel. onActivityCreated reads the arguments, starts
 * LoadReviewsTask when a network is available, and attaches the adapter. The task posts the id on
 * a background thread. Back on the main thread it refills reviews, the list the adapter shows, and
 * hides the dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.ReviewAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Review;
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

public class ReviewFragment extends Fragment {

    RelativeLayout backLayout;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * The adapter is built on this list object, and the task clears and refills it in place rather
     * than replacing it.
     */
    ArrayList<Review> reviews = new ArrayList<>();
    ListView reviewList;
    ReviewAdapter adapter;
    String supplierId, supplierName;
    TextView titleView;

    /**
     * The argument keys "sup_id" and "supplier_name" must match the ones read in
     * onActivityCreated.
     */
    public static Fragment newInstance(String supplierId,String supplierName) {

        ReviewFragment fragment = new ReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sup_id", supplierId);
        bundle.putString("supplier_name", supplierName);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The isShowing check makes repeated calls do nothing. The dialog is built non-cancelable, so
     * only hideLoading dismisses it.
     */
    public void showLoading() {

        if (!progressDialog.isShowing()) {

            progressDialog.show();
            // Called after show() so that the custom loading layout replaces the content the
            // dialog installs when it is first shown.
            progressDialog.setContentView(R.layout.dialog_loading);

        }
    }

    public void hideLoading() {

        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_viewallreview, container, false);

        titleView = (TextView) v.findViewById(R.id.text_review_title);
        reviewList = (ListView) v.findViewById(R.id.list_review);
        backLayout = (RelativeLayout) v.findViewById(R.id.lay_back);

        return v;
    }

    public void setupAdapter() {

        adapter = new ReviewAdapter(getActivity(), reviews);
        reviewList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here so the dialog already exists when LoadReviewsTask's onPreExecute calls
        // showLoading from onActivityCreated.
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The preferences file is named by the app_name string resource, in private mode.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.exitOnBack = false;
        CommonUtils.trackScreen(getActivity(),"Review");

        // getArguments() is null if the fragment was not created through newInstance, and that
        // would throw here.
        supplierId = getArguments().getString("sup_id");
        supplierName = getArguments().getString("supplier_name");
        titleView.setText(supplierName);

        if (CommonUtils.isNetworkAvailable(getActivity())) {

            // execute() runs onPreExecute, and so showLoading, on this thread before it returns.
            // onPostExecute is posted to the main thread and runs only after this method ends, so
            // setupAdapter below has already created the adapter it notifies.
            new LoadReviewsTask().execute();

        } else {

            // With no network the task never starts, so the list stays empty and no loading dialog
            // appears.
            CommonUtils.showNoNetworkDialog(getActivity());
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });

        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears two process-wide static flags on every resume, including returns from the back
        // stack.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }

    class LoadReviewsTask extends AsyncTask<Void, Void, String> {

        JSONObject response;

        @Override
        protected String doInBackground(Void... params) {

            return fetchReviews(params);
        }

        /**
         * Runs on the background thread. It returns the raw reply body, or null when the URL
         * cannot be parsed or the helper returns null.
         */
        protected String fetchReviews(Void... param) {

            URL url = null;
            String result = null;

            HttpHelper httpHelper = new HttpHelper();
            // The stored value is read but not sent with the request
            preferences.getString(Constants.idKey, "");

            List<NameValuePair> list = new ArrayList<>();
            // The only form field sent is sup_id, taken from the fragment's arguments.
            list.add(new BasicNameValuePair("sup_id", supplierId));

            try {
                url = new URL("http://salonapp.example/webservice/review_more.php");

                result = httpHelper.post(url, list);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            showReviews(result);
        }

        /**
         * Runs on the main thread. A reply like {"Review":[{...},{...}]} leaves reviews holding
         * two Review objects, and a null result shows a toast instead. hideLoading runs on every
         * path, including after a logged JSONException.
         */
        protected void showReviews(String result) {

            if (result != null) {

                try {

                    response = new JSONObject(result);

                    // Clearing first stops a reload from appending the same reviews a second time.
                    if (reviews.size() > 0) {

                        reviews.clear();
                    }

                    JSONArray array = response.getJSONArray("Review");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject objJson = array.getJSONObject(i);
                        Review review = new Review(objJson);
                        reviews.add(review);
                    }

                    // The fragment can be detached while the request runs. Then getActivity() is
                    // null and the notify is skipped, and so is the toast below.
                    if (getActivity() != null) {

                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }

            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
        }
    }
}
