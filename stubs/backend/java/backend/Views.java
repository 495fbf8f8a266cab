package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the replacement for the app's PHP web service: the JSON shapes several endpoints share
 * (a user's details, a post, a supplier's distance and rating), built from the rows in {@link Store}.
 */
final class Views {
    /** The user fields login_details.php and signup_fb.php answer in My_Details. */
    static final String[] LOGIN_DETAILS = {"id", "location", "latitude", "longitude", "image", "name", "phone",
            "gender", "redeem_point", "user_type", "email", "pin", "emirate", "profession", "birth_date",
            "allow_category_Accessories", "allow_category_Cosmetics", "allow_category_Fashion",
            "allow_category_Beauty", "allow_category_Aesthetic"};

    /** Where a client last said it was, for the one call that sends no position (coupon_filter.php). */
    static double[] lastPosition;

    private Views() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A new object with the named fields of the row (missing ones as ""). */
    static JSONObject pick(JSONObject row, String... fields) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String field : fields) {
            picked.put(field, row.optString(field));
        }
        return picked;
    }

    /** The user's position: the one sent, if it is a real one, else the user's stored one, else null. */
    static double[] position(JSONObject user, String lat, String lng) {
        double[] sent = parse(lat, lng);
        if (sent != null) {
            lastPosition = sent;
            return sent;
        }
        return user == null ? null : parse(user.optString("latitude"), user.optString("longitude"));
    }

    static double[] parse(String lat, String lng) {
        try {
            double[] point = {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
            return point[0] == 0 && point[1] == 0 ? null : point;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km between a position and a supplier, or -1 when the position is unknown. */
    static double distance(double[] from, JSONObject supplier) {
        double[] to = parse(supplier.optString("lat"), supplier.optString("lng"));
        if (from == null || to == null) {
            return -1;
        }
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The distance as the supplier lists show it: km with one decimal, "" when unknown. */
    static String km(double distance) {
        return distance < 0 ? "" : String.format(Locale.US, "%.1f", distance);
    }

    /** The supplier's average rating with one decimal ("0" when nobody rated it). */
    static String rating(Store store, String supplierId) {
        List<JSONObject> ratings = store.rows("ratings", "sup_id", supplierId);
        double sum = 0;
        for (JSONObject rating : ratings) {
            sum += rating.optDouble("rate", 0);
        }
        return ratings.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / ratings.size());
    }

    /** Suppliers as the "supplier" arrays of locationupdate.php list them (BookmarkItem), nearest first. */
    static JSONArray supplierList(Store store, double[] from) throws JSONException {
        List<JSONObject> suppliers = new ArrayList<>(store.all("suppliers"));
        Collections.sort(suppliers, (a, b) -> Double.compare(distance(from, a), distance(from, b)));
        JSONArray list = new JSONArray();
        for (JSONObject supplier : suppliers) {
            list.put(new JSONObject()
                    .put("supplier_id", supplier.optString("id"))
                    .put("supplier_name", supplier.optString("name"))
                    .put("description", supplier.optString("description"))
                    .put("image", supplier.optString("image"))
                    .put("category_id", supplier.optString("category_id"))
                    .put("supplier_address", supplier.optString("address"))
                    .put("distance", km(distance(from, supplier)))
                    .put("rating", rating(store, supplier.optString("id"))));
        }
        return list;
    }

    /**
     * A post (model Products). Supplier posts carry sup_id and their supplier's fields as strings;
     * blogger posts, when asked for in the blogger shape, carry sup_name and sup_image as arrays of
     * one object and no sup_id. like is "1" when the viewer likes the post.
     */
    static JSONObject product(Store store, JSONObject post, String viewerId, double[] from, boolean bloggerShape)
            throws JSONException {
        String id = post.optString("id");
        JSONObject out = new JSONObject()
                .put("p_id", id)
                .put("title", post.optString("title"))
                .put("description", post.optString("description"))
                .put("c_id", post.optString("c_id"))
                .put("price", post.optString("price"))
                .put("image", post.optString("image"))
                .put("is_video", post.optString("is_video", "0"))
                .put("video", post.optString("video"))
                .put("date", post.optString("date"))
                .put("likecnt", store.rows("likes", "p_id", id).size())
                .put("cmtcnt", store.rows("comments", "p_id", id).size())
                .put("like", liked(store, id, viewerId) ? "1" : "0");
        JSONArray thumbs = post.optJSONArray("otherimage");
        if (thumbs != null) {
            JSONArray others = new JSONArray();
            for (int i = 0; i < thumbs.length(); i++) {
                others.put(new JSONObject().put("id", String.valueOf(i + 1)).put("product_id", id)
                        .put("thumb", thumbs.optString(i)).put("added_on", post.optString("date")));
            }
            out.put("otherimage", others);
        }
        if (post.has("blogger_id")) {
            JSONObject blogger = store.find("users", "id", post.optString("blogger_id"));
            String name = blogger == null ? "" : blogger.optString("name");
            String image = blogger == null ? "" : blogger.optString("image");
            if (bloggerShape) {
                out.put("sup_name", new JSONArray().put(new JSONObject().put("name", name)));
                out.put("sup_image", new JSONArray().put(new JSONObject().put("image", image)));
            } else {
                out.put("sup_id", "").put("sup_name", name).put("sup_image", image);
            }
            return out;
        }
        String supplierId = post.optString("sup_id");
        out.put("sup_id", supplierId);
        JSONObject supplier = store.find("suppliers", "id", supplierId);
        if (supplier != null) {
            out.put("sup_name", supplier.optString("name"))
                    .put("sup_address", supplier.optString("address"))
                    .put("sup_state", supplier.optString("state"))
                    .put("sup_image", supplier.optString("image"))
                    .put("sup_phone", supplier.optString("phone"))
                    .put("distance", (int) Math.round(Math.max(0, distance(from, supplier))));
        }
        return out;
    }

    static boolean liked(Store store, String postId, String userId) {
        for (JSONObject like : store.rows("likes", "p_id", postId)) {
            if (like.optString("user_id").equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
