/*
 * Uploads one file as a multipart POST off the UI thread. onPreExecute optionally shows a blocking
 * loading dialog. doInBackground sends the file under the part name image and returns the raw
 * reply, or null on any failure. onPostExecute closes the dialog and parses the reply. Unless the
 * task is cancelled, the callback is invoked exactly once, on the UI thread, with success and
 * either the stored name or a fixed error message.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

import dorrirel.httpbeautyonclick.ae.beauty.R;

/* Uploads an image file; the callback gets the stored file name, or an error message. */
public class ImageUploadTask extends AsyncTask<String, Void, String> {

    private static final String UPLOAD_URL = "http://app-backend.example/webservice/upload_image.php";

    /**
     * The context is used only to build the dialog. The varargs passed to execute are ignored, and
     * the file always comes from filePath.
     */
    private final Context context;
    private final ResultCallback callback;
    private final String filePath;
    private final boolean showProgress;
    private ProgressDialog progressDialog;

    public ImageUploadTask(Context context, ResultCallback callback, String filePath, boolean showProgress) {
        this.context = context;
        this.callback = callback;
        this.filePath = filePath;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = new ProgressDialog(context, R.style.LoadingDialogTheme);
            progressDialog.setMessage("Loading...");
            // Neither back nor outside taps close the dialog, so it stays until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // This is called after show(), once the dialog has built its own content, so this
            // layout replaces that content.
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            HttpEntity entity = MultipartEntityBuilder.create()
                    .addPart("image", new FileBody(new File(filePath)))
                    .build();

            connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            connection.setConnectTimeout(15000);
            // The read timeout is 60 s, double HttpHelper's 30 s.
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The content type carries the multipart boundary the server needs to split the body.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // A fixed length lets HttpURLConnection stream the body instead of buffering all of it
            // in memory first.
            connection.setFixedLengthStreamingMode((int) entity.getContentLength());

            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            in.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            // A missing file, a network error or an HTTP error status all end here as null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        String image = null;
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // optInt gives 0 when success is missing, so that counts as failure too. For
                // example, {"success":1,"image":"a.jpg"} leads to onResult(true, "a.jpg").
                if (json.optInt("success") == 1) {
                    // A success reply without an image key throws here and leaves image null.
                    image = json.getString("image");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The result is the stored name on success and a message meant for the user otherwise.
        if (image != null) {
            callback.onResult(true, image);
        } else {
            callback.onResult(false, "Picture Upload Error. Please try again.");
        }
    }
}
