/*
 * Lets the user write, edit or delete a review. newInstance packs the mode flag, existing text and
 * ids into the fragment arguments. onCreate prepares the loading dialog and preferences,
 * onCreateView binds the views, and onActivityCreated reads the arguments, fills the editor and
 * wires the buttons, so the dialog and views exist before any click. Send posts the text with the
 * supplier, review and stored user ids; delete, after confirmation, posts only the review id.
 * Either task marks reviews as changed and goes back on success, or shows a toast on failure.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditReviewFragment extends Fragment {
    RelativeLayout layDelete;
    RelativeLayout laySend;
    RelativeLayout layBack;
    EditText editContent;
    ProgressDialog progressDialog;
    String review;
    SharedPreferences prefs;
    String supId;
    String reviewId;
    boolean exist = false;

    /**
     * exist selects edit mode: when true the text is prefilled and the delete button is shown.
     * reviewId is sent with both the submit and the delete request.
     */
    public static Fragment newInstance(boolean exist, String review, String supId, String reviewId) {
        AddEditReviewFragment addEditReviewFragment = new AddEditReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString( "review", review );
        bundle.putString("sup_id", supId);
        bundle.putBoolean( "exist", exist );
        bundle.putString("review_id", reviewId);
        addEditReviewFragment.setArguments( bundle );
        return addEditReviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_addeditreview, container, false);
        layDelete = (RelativeLayout)view.findViewById( R.id.lay_delete);
        laySend = (RelativeLayout)view.findViewById(R.id.lay_send);
        layBack = (RelativeLayout)view.findViewById(R.id.lay_back);
        editContent = (EditText)view.findViewById(R.id.edit_content);
        return  view;
    }

    /**
     * Depends on onCreate having built progressDialog; shows it only if it is not already visible,
     * then swaps in the custom loading layout.
     */
    public void showLoading() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme );
        progressDialog.setMessage( "Loading..." );
        progressDialog.setCancelable( false );
        progressDialog.setCanceledOnTouchOutside(false);
        // Same app-named preferences file that holds the logged-in user's id, read later by
        // SubmitReviewTask.
        prefs = getActivity().getSharedPreferences( getResources().getString( R.string.app_name) , Context.MODE_PRIVATE);
    }
    public void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears a static flag owned by MainActivity while this screen is open.
        MainActivity.exitOnBack = false;
        exist = getArguments().getBoolean("exist");
        review = getArguments().getString("review");
        supId = getArguments().getString( "sup_id");
        reviewId = getArguments().getString("review_id");
        // Without an existing review the delete button is hidden, so DeleteReviewTask can only be
        // started in edit mode.
        if (exist) {
            editContent.setText( review );
            layDelete.setVisibility(View.VISIBLE);
        } else {
            layDelete.setVisibility(View.GONE);
        }
        layDelete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboardFromEditText(getActivity(), editContent);
                // Checked because the fragment may already be detached from its activity when the
                // click arrives.
                if (getActivity() != null ) {
                    new AlertDialog.Builder(getActivity())
                    .setMessage("Continue deleting review?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Connectivity is checked when the user confirms, not when the
                                    // delete button was tapped.
                                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                                        new DeleteReviewTask().execute();
                                    } else {
                                        CommonUtils.showNoNetworkDialog(getActivity());
                                    }
                                }
                            }
                    )
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                            .show();
                }
            }
        });
        laySend.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboardFromEditText(getActivity(), editContent);
                if (getActivity() != null) {
                    // Counts raw characters including spaces, e.g. 9 characters are rejected and
                    // 10 are accepted.
                    if (editContent.getText().length() < 10) {
                        Toast.makeText(getActivity(), "Review must contain at least 10 characters", Toast.LENGTH_LONG).show();
                    } else {
                        if (CommonUtils.isNetworkAvailable( getActivity())) {
                            new SubmitReviewTask().execute();
                        } else {
                            CommonUtils.showNoNetworkDialog(getActivity());
                        }
                    }
                }
            }
        });

        layBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    CommonUtils.hideKeyboardFromEditText( getActivity( ), editContent);
                    // Leaves through the activity's back handling, the same way both tasks leave
                    // after success.
                    getActivity( ).onBackPressed( );
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears shared static flags each time this screen becomes visible.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }

    /**
     * Sends the same request whether adding or editing; only the argument values differ between
     * the two modes.
     */
    class SubmitReviewTask extends AsyncTask<Void, Void, String> {
        JSONObject response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                HttpHelper hh = new HttpHelper();
                // Empty string when no user id has been stored.
                String userId = prefs.getString(Constants.idKey, "");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add( new BasicNameValuePair( "sup_id", supId ) );
                nameValuePairs.add( new BasicNameValuePair( "review_id", reviewId ) );
                nameValuePairs.add( new BasicNameValuePair( "user_id", userId ) );
                // The text is read from the EditText at send time, on the background thread.
                nameValuePairs.add( new BasicNameValuePair( "review", editContent.getText().toString() ) );

                result = hh.post(new URL("http://app-backend.example/webservice/insertreview.php"), nameValuePairs);
            } catch( MalformedURLException e ){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Success means only that the reply parses as a JSON object; its content is
                    // not inspected. A non-JSON reply is just logged, so the screen stays open
                    // with no toast.
                    response = new JSONObject(result);
                    // Static flag set on success so any code reading Constants.reviewsChanged sees
                    // that reviews were modified.
                    Constants.reviewsChanged = true;
                    if( getActivity() != null ){
                        getActivity().onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (getActivity() != null) {
                Toast.makeText( getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG ).show();
            }
            // Runs on every path, including after onBackPressed, because the dialog is held in
            // this fragment's field.
            hideLoading();
        }
    }

    class DeleteReviewTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                HttpHelper hh = new HttpHelper();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add( new BasicNameValuePair( "review_id", reviewId ) );
                result = hh.post(new URL("http://app-backend.example/webservice/deletereview.php"), nameValuePairs);
            } catch( MalformedURLException e ){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
             // Unlike submit, any non-null reply counts as success without being parsed.
             if (result != null) {
                 Constants.reviewsChanged = true;
                 if (getActivity() != null){
                     getActivity().onBackPressed();
                 }
             } else if (getActivity() != null) {
                 Toast.makeText( getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG ).show();
             }
             hideLoading();
        }
    }
}
