/*
 * Shows the terms of service. On creation it checks connectivity and, if online, starts a
 * background task. The task shows a blocking loading dialog, downloads a JSON document, copies a
 * title and description into activity fields, then writes them into two text views and dismisses
 * the dialog. When offline, only the no-network dialog appears and the views keep their layout
 * text.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsServiceActivity extends Activity {
    TextView titleView;
    TextView descriptionView;
    String termsTitle;
    String termsDescription;
    RelativeLayout layBack;
    ProgressDialog loadingDialog;
    /**
     * Shows the dialog at most once even if called repeatedly; the custom layout is applied after
     * show(), replacing the default progress view the dialog builds when first shown.
     */
    public void showLoading() {
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
    }
    public void hideLoading() {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView( R.layout.activity_terms_services);
        // Registers this screen in the shared stack, so a finished registration can close every
        // open screen at once.
        CommonUtils.activityStack.add( this);
        loadingDialog = new ProgressDialog( this, R.style.LoadingDialogTheme);
        loadingDialog.setMessage( "Loading..." );
        // Neither back nor an outside tap closes the dialog, so only hideLoading ends it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        layBack = (RelativeLayout)findViewById(R.id.lay_back);
        layBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView)findViewById( R.id.title_terms);
        descriptionView = (TextView)findViewById( R.id.disc_terms);

        if (CommonUtils.isNetworkAvailable( this)) {
            new LoadTermsTask().execute();
        } else {
            CommonUtils.showNoNetworkDialog( this);
        }
    }
    private class LoadTermsTask extends  AsyncTask<Void, Void, Void> {
        JSONObject root;
        JSONArray terms;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any failure here, including a null or malformed reply, is caught below and
                // leaves both text fields null.
                root = new HttpHelper().getJsonFromUrl( "http://app-backend.example/webservice/terms.php" );
                terms = root.getJSONArray("terms");

                // Each entry overwrites the previous one, so the last term is shown
                for (int i=0;i<terms.length();i++) {
                    JSONObject job = terms.getJSONObject(i);

                    termsTitle = job.getString("title");
                    termsDescription = job.getString("description");
                }
            }catch(Exception e){
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the download; if the download failed, both values are
            // still null and the views are cleared.
            titleView.setText( termsTitle);
            descriptionView.setText( termsDescription );
            hideLoading();
        }
    }
}
