/*
 * A contact form screen that pre-fills name, email and mobile from the app's private shared
 * preferences and checks the entries when the done area is tapped. It then posts them, along with
 * the stored user id, through HttpHelper on a background task. onCreate builds the loading dialog
 * and onCreateView binds the fields; onActivityCreated then attaches click listeners to the views
 * bound in onCreateView, so that lifecycle order is required. The task shows the dialog before
 * sending. When the response returns it either pops this fragment off the back stack or reports
 * failure, and then hides the dialog.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

public class ContactUsFragment extends Fragment {

    ProgressDialog loadingDialog;
    RelativeLayout layDone, layBack;
    EditText nameField, emailField, mobileField, queryField;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        layBack = (RelativeLayout) view.findViewById(R.id.lay_back);
        layDone = (RelativeLayout) view.findViewById(R.id.lay_done);
        // The preferences file is named by the app_name string, and it is the file the profile
        // keys below are read from.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        nameField = (EditText) view.findViewById(R.id.edit_name);
        emailField = (EditText) view.findViewById(R.id.edit_email);
        mobileField = (EditText) view.findViewById(R.id.edit_mobile);
        queryField = (EditText) view.findViewById(R.id.edit_query);

        nameField.setText(prefs.getString(Constants.nameKey, ""));
        emailField.setText(prefs.getString(Constants.emailKey, ""));
        mobileField.setText(prefs.getString(Constants.phoneNumberKey, ""));
        // Moving the cursor to the end of each pre-filled value makes typing append to it; with no
        // stored value the text length is 0 and the cursor sits at the start.
        nameField.setSelection(nameField.getText().length());
        emailField.setSelection(emailField.getText().length());
        mobileField.setSelection(mobileField.getText().length());
        return view;
    }

    /**
     * The isShowing guard keeps repeated calls from showing the dialog again, and the
     * dialog_loading layout is set as its content each time it becomes visible.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built once per fragment in onCreate. Because it cannot be cancelled by
        // back or an outside touch, only hideLoading closes it.
        loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void hideLoading() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing field gets an error. For
                // example, an empty name plus a bad email flags just the name. The query field is
                // never checked and may be sent empty.
                if (TextUtils.isEmpty(nameField.getText().toString())) {
                    nameField.setError("Please fill it");
                } else if (TextUtils.isEmpty(emailField.getText().toString())) {
                    emailField.setError("Please fill it");
                } else if (!emailField.getText().toString().matches(emailPattern)) {
                    emailField.setError("Please Enter Valid Email Address");
                    emailField.requestFocus();
                } else if (TextUtils.isEmpty(mobileField.getText().toString())) {
                    mobileField.setError("Please fill it");
                } else if (mobileField.getText().length() != 10) {
                    mobileField.setError("Please Enter 10 Digit Mobile No.");
                } else {
                    new SendContactTask().execute();
                }


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // These shared flags are cleared every time this screen returns to the foreground.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }

    class SendContactTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The response stays null when building the URL throws, and whatever HttpHelper.post
            // returns is passed straight through; onPostExecute treats null as failure.
            String response = null;
            HttpHelper httpHelper = new HttpHelper();
            List<NameValuePair> keyVal = new ArrayList<>();
            keyVal.add(new BasicNameValuePair("user_id", prefs.getString(Constants.idKey, "")));
            keyVal.add(new BasicNameValuePair("name", nameField.getText().toString()));
            keyVal.add(new BasicNameValuePair("mobile", mobileField.getText().toString()));
            keyVal.add(new BasicNameValuePair("email", emailField.getText().toString()));
            keyVal.add(new BasicNameValuePair("query", queryField.getText().toString()));
            try {
                URL url = new URL("http://shop.example/webservice/contact_api.php");
                response = httpHelper.post(url, keyVal);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the request ran, so it stops here rather
            // than use a null activity.
            if (getActivity() == null)
                return;
            // Any non-null result counts as success; its content is not inspected.
            if (result != null) {
                // Leave this screen after a successful send
                getActivity().getSupportFragmentManager().popBackStack();
                Toast.makeText(getActivity(), "We will respond you soon",
                        Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG)
                        .show();

            hideLoading();

        }
    }
}
