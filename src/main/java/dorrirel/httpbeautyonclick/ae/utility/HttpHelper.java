/*
 * Sends form-encoded POSTs and JSON GETs over HttpURLConnection with a 15 s connect timeout and a
 * 30 s read timeout, and reads both replies through readBody. post turns every failure into a null
 * result, while getJsonFromUrl lets exceptions reach its caller. Both disconnect in finally.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class HttpHelper {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public HttpHelper() {
    }

    /* POSTs the pairs form-encoded; returns the response body, or null if the request failed. */
    public String post(URL url, List<? extends NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting because fixed-length streaming below needs its
            // exact byte count.
            byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            return readBody(connection);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /* GETs the url and parses the answer as a JSON object. */
    public JSONObject getJsonFromUrl(String url) throws Exception {
        // The request method stays the default GET, and a reply that is not a JSON object makes
        // the JSONObject constructor throw JSONException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            return new JSONObject(readBody(connection));
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // Decodes the reply as UTF-8 whatever charset the server declares.
        InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
        StringBuilder response = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            response.append(buffer, 0, count);
        }
        reader.close();
        return response.toString();
    }
}
