package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the replacement for the app's PHP web service: supplier profiles (get_suppliers.php),
 * ratings (rating.php) and reviews (review_more.php, insertreview.php, deletereview.php).
 */
final class SupplierApi {
    /** How many of the newest reviews a supplier profile carries; the rest are in review_more.php. */
    private static final int PROFILE_REVIEWS = 3;
    private final Store store;

    SupplierApi(WebService service) {
        store = service.store;
        service.register("get_suppliers.php", this::suppliers);
        service.register("rating.php", this::rate);
        service.register("review_more.php", this::allReviews);
        service.register("insertreview.php", this::saveReview);
        service.register("deletereview.php", this::deleteReview);
    }

    /** {"supplier":[profile, ...]} for the ids in sup_ids (one id, or a comma list). */
    private String suppliers(Request request) throws JSONException {
        String userId = request.get("user_id");
        double[] from = Views.position(store.find("users", "id", userId), request.get("lat"), request.get("lng"));
        JSONArray list = new JSONArray();
        for (String id : request.get("sup_ids").split(",")) {
            JSONObject supplier = store.find("suppliers", "id", id.trim());
            if (id.trim().isEmpty() || supplier == null) {
                continue;
            }
            JSONArray images = new JSONArray();
            JSONArray more = supplier.optJSONArray("more_images");
            for (int i = 0; more != null && i < more.length(); i++) {
                images.put(new JSONObject().put("image", more.optString(i)));
            }
            List<JSONObject> ratings = store.rows("ratings", "sup_id", supplier.optString("id"));
            String myRating = "";
            for (JSONObject rating : ratings) {
                if (rating.optString("user_id").equals(userId)) {
                    myRating = rating.optString("rate");
                }
            }
            List<JSONObject> reviews = newestFirst(store.rows("reviews", "sup_id", supplier.optString("id")));
            JSONArray shown = new JSONArray();
            for (int i = 0; i < reviews.size() && i < PROFILE_REVIEWS; i++) {
                shown.put(review(reviews.get(i), supplier));
            }
            JSONArray products = new JSONArray();
            for (JSONObject post : store.rows("products", "sup_id", supplier.optString("id"))) {
                products.put(Views.product(store, post, userId, from, false));
            }
            JSONObject profile = new JSONObject()
                    .put("supplier_id", supplier.optString("id"))
                    .put("supplier_name", supplier.optString("name"))
                    .put("supplier_email", supplier.optString("email"))
                    .put("sup_web", supplier.optString("web"))
                    .put("supplier_address", supplier.optString("address"))
                    .put("description", supplier.optString("description"))
                    .put("supplier_phone", supplier.optString("phone"))
                    .put("supplier_mob", supplier.optString("mob"))
                    .put("supplier_city", supplier.optString("city"))
                    .put("supplier_state", supplier.optString("state"))
                    .put("cityLat", supplier.optString("lat"))
                    .put("cityLng", supplier.optString("lng"))
                    .put("image", supplier.optString("image"))
                    .put("category_id", supplier.optString("category_id"))
                    .put("facilities", supplier.optString("facilities"))
                    .put("fb_link", supplier.optString("fb_link"))
                    .put("twitter_link", supplier.optString("twitter_link"))
                    .put("rank", supplier.optString("rank"))
                    .put("distance", Math.round(Math.max(0, Views.distance(from, supplier))))
                    .put("supplier_hrs_start", supplier.optString("hrs_start"))
                    .put("supplier_hrs_end", supplier.optString("hrs_end"))
                    .put("sup_paymentMethod", supplier.optString("payment"))
                    .put("more_image", images)
                    .put("rating", Views.rating(store, supplier.optString("id")))
                    .put("rating_count", String.valueOf(ratings.size()))
                    .put("my_rating", myRating)
                    .put("Review_count", String.valueOf(reviews.size()))
                    .put("Review", shown)
                    .put("products", products);
            for (JSONObject mine : reviews) {
                if (mine.optString("user_id").equals(userId)) {
                    profile.put("MyReview", new JSONObject().put("review_id", mine.optString("id"))
                            .put("review", mine.optString("review")));
                }
            }
            list.put(profile);
        }
        return new JSONObject().put("supplier", list).toString();
    }

    /**
     * A review (model Review). u_image is the full address of the user's picture: the supplier
     * profile puts a bare name under /multimedia/suppliers/, the review list under /multimedia/users/,
     * and both use a value containing "http" as it is.
     */
    private JSONObject review(JSONObject review, JSONObject supplier) throws JSONException {
        JSONObject user = store.find("users", "id", review.optString("user_id"));
        String image = user == null ? "" : user.optString("image");
        if (!image.isEmpty() && !image.contains("http")) {
            image = "http://app-backend.example/multimedia/users/" + image;
        }
        return new JSONObject()
                .put("review_id", review.optString("id"))
                .put("s_id", review.optString("sup_id"))
                .put("sup_name", supplier == null ? "" : supplier.optString("name"))
                .put("review", review.optString("review"))
                .put("date", review.optString("date"))
                .put("u_id", review.optString("user_id"))
                .put("u_name", user == null ? "" : user.optString("name"))
                .put("u_image", image);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> b.optString("date").compareTo(a.optString("date")));
        return sorted;
    }

    /** Sets this user's rating of the supplier; {"success":1}. */
    private String rate(Request request) throws JSONException {
        String supplierId = request.get("supplier_id");
        if (store.find("suppliers", "id", supplierId) == null || store.find("users", "id", request.get("user_id")) == null) {
            return new JSONObject().put("success", 0).toString();
        }
        JSONObject rating = null;
        for (JSONObject row : store.rows("ratings", "sup_id", supplierId)) {
            if (row.optString("user_id").equals(request.get("user_id"))) {
                rating = row;
            }
        }
        if (rating == null) {
            rating = new JSONObject().put("sup_id", supplierId).put("user_id", request.get("user_id"));
            store.insert("ratings", rating);
        }
        rating.put("rate", request.get("rate_val"));
        return new JSONObject().put("success", 1).toString();
    }

    /** {"Review":[all reviews of sup_id, newest first]}. */
    private String allReviews(Request request) throws JSONException {
        JSONObject supplier = store.find("suppliers", "id", request.get("sup_id"));
        JSONArray list = new JSONArray();
        for (JSONObject review : newestFirst(store.rows("reviews", "sup_id", request.get("sup_id")))) {
            list.put(review(review, supplier));
        }
        return new JSONObject().put("Review", list).toString();
    }

    /** Adds the user's review of the supplier, or replaces its text (review_id, or the one they wrote). */
    private String saveReview(Request request) throws JSONException {
        String supplierId = request.get("sup_id");
        String userId = request.get("user_id");
        if (store.find("suppliers", "id", supplierId) == null || store.find("users", "id", userId) == null) {
            return new JSONObject().put("success", 0).toString();
        }
        JSONObject review = null;
        for (JSONObject row : store.rows("reviews", "sup_id", supplierId)) {
            if (row.optString("user_id").equals(userId)
                    && (!request.has("review_id") || row.optString("id").equals(request.get("review_id")))) {
                review = row;
            }
        }
        if (review == null) {
            review = new JSONObject().put("sup_id", supplierId).put("user_id", userId);
            store.insert("reviews", review);
        }
        review.put("review", request.get("review")).put("date", Views.now());
        return new JSONObject().put("success", 1).put("review_id", review.optString("id")).toString();
    }

    /** Removes the review; {"success":1}, or 0 when there is none with that id. */
    private String deleteReview(Request request) throws JSONException {
        JSONObject review = store.find("reviews", "id", request.get("review_id"));
        if (review != null) {
            store.remove("reviews", review);
        }
        return new JSONObject().put("success", review == null ? 0 : 1).toString();
    }
}
