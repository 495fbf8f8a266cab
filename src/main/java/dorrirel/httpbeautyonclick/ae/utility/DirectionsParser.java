/*
 * Walks a Directions JSON answer route by route and decodes the encoded polyline of every step.
 * All steps of all legs of one route are appended, in order, to a single list of points. Each
 * point is a map holding lat and lng as strings.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Turns a Google Directions API answer into one list of points per route. */
public class DirectionsParser {

    /**
     * Returns one list per entry of routes, in the same order. An empty routes array gives an
     * empty list, and a missing routes, legs, steps, polyline or points key throws JSONException.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

        JSONArray routesArray = json.getJSONArray("routes");
        for (int i = 0; i < routesArray.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

            JSONArray legs = routesArray.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String points = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePolyline(points, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /* Google's encoded polyline format: zigzag-encoded deltas of lat/lng * 1e5 in 5-bit chunks. */
    private void decodePolyline(String encoded, List<HashMap<String, String>> path) {
        // lat and lng start at zero for each step's string, because the first point of an encoded
        // polyline is a delta from zero and later points are deltas from the one before.
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < encoded.length()) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each char minus 63 gives six bits: the low five carry data and bit 0x20 says
                // another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result means a negative delta: result 3 gives ~1 = -2, while result 4 gives
            // 2.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            HashMap<String, String> point = new HashMap<String, String>();
            // Coordinates were stored multiplied by 1e5, so 2512345 becomes 25.12345.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
