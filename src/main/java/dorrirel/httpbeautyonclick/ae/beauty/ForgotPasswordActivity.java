/*
 * Validates an e-mail address and posts it to the password-reset web service on a background task,
 * with a non-cancelable loading dialog in front. The server's JSON reply gives the message to
 * show. The screen closes only when the reply carries success 1.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the web service to send a password reset to the e-mail the user gives.
 */
public class ForgotPasswordActivity extends Activity {
    EditText emailEdit;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The activity is registered in the shared activityStack so it can be finished with the
        // others.
        CommonUtils.activityStack.add(this);
        loadingDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        loadingDialog.setCancelable(false);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        ((RelativeLayout) findViewById(R.id.lay_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((RelativeLayout) findViewById(R.id.lay_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    emailEdit.setError("Invalid email address");
                } else if (CommonUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                    new ForgotPasswordTask(email).execute();
                } else {
                    CommonUtils.showNoNetworkDialog(ForgotPasswordActivity.this);
                }
            }
        });
    }

    class ForgotPasswordTask extends AsyncTask<Void, Void, String> {
        String email;

        ForgotPasswordTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            // The content view is set after show, which swaps the dialog's default content for the
            // custom loading layout.
            loadingDialog.setContentView(R.layout.dialog_loading);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("email", email));
            try {
                return new HttpHelper().post(new URL("http://app-backend.example/webservice/forgot_password.php"), nameValuePairs);
            } catch (MalformedURLException e) {
                // A null result sends onPostExecute to the default failure message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            // This default message stays when the result is null or is not a JSON object with a
            // "message" string.
            String message = "Failed. Please try again!";
            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);
                    message = response.getString("message");
                    // If "message" parsed but "success" is missing, getInt throws. The server's
                    // message is still shown, but the screen stays open.
                    if (response.getInt("success") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }
}
