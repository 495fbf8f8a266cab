package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Part of the replacement for the app's PHP web service: the Google Directions call the route map
 * makes (https://maps.googleapis.com/maps/api/directions/json?origin=..&destination=..), answered
 * over TLS on port 443 with the key the build makes (target/backend-tls.jks, also the JVM's trust
 * store). The route runs from origin east-west to the middle longitude, north-south to the
 * destination's latitude, then on to the destination: one leg of three steps, each an encoded polyline.
 */
final class Directions {
    static final int PORT = 443;

    private Directions() {
    }

    /** Starts the HTTPS server, if the key store named by javax.net.ssl.trustStore is there. */
    static void start() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null || !new File(path).isFile()) {
            System.err.println("backend: no TLS key store (javax.net.ssl.trustStore), Directions not served");
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, while its own providers come first: done later, inside a
        // Robolectric test that has put Conscrypt in front, it fails for good (Conscrypt's EC
        // parameters know no binary curves) and every handshake hangs.
        tls.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("maps.googleapis.com"), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/maps/api/directions/json", Directions::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            Request request = Request.read(exchange);
            body = route(request.get("origin"), request.get("destination")).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // A JSONException is answered with status 200 and the exception text as the body, not
            // the JSON status object the real service sends.
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Unlike the Google Directions service, which follows roads and gives each step a distance,
     * duration, locations and instructions, this returns only a status and one leg of three steps
     * that hold just a polyline. It also ignores the key and every parameter except origin and
     * destination.
     */
    static String route(String origin, String destination) throws JSONException {
        double[] from = point(origin);
        double[] to = point(destination);
        // Text that is not two comma-separated parts gives NOT_FOUND here, while the real service
        // also geocodes addresses.
        if (from == null || to == null) {
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray()).toString();
        }
        double middle = (from[1] + to[1]) / 2;
        double[][] corners = {from, {from[0], middle}, {to[0], middle}, to};
        JSONArray steps = new JSONArray();
        for (int i = 0; i + 1 < corners.length; i++) {
            List<double[]> points = new ArrayList<>();
            for (int k = 0; k <= 4; k++) {
                points.add(new double[] {corners[i][0] + (corners[i + 1][0] - corners[i][0]) * k / 4,
                        corners[i][1] + (corners[i + 1][1] - corners[i][1]) * k / 4});
            }
            steps.put(new JSONObject().put("polyline", new JSONObject().put("points", encode(points))));
        }
        JSONObject leg = new JSONObject().put("steps", steps);
        return new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))))
                .toString();
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return parts.length == 2 ? Views.parse(parts[0], parts[1]) : null;
    }

    /** Google's encoded polyline: each coordinate * 1e5, as a delta from the previous one, zigzag, 5-bit chunks + 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            chunk(lat - lastLat, out);
            chunk(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunk(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
