package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the replacement for the app's PHP web service: the home data bundle
 * (locationupdate.php) and the per-category supplier tiles (admin_pro.php).
 */
final class HomeApi {
    private final Store store;

    HomeApi(WebService service) {
        store = service.store;
        service.register("locationupdate.php", this::home);
        service.register("admin_pro.php", this::categoryTiles);
    }

    /**
     * Stores the position sent for the user, then answers slider, suppliers (nearest first, with
     * their distance in km), supplier posts, admin posts, blogger posts, the user's details (an
     * array of one) and the banners.
     */
    private String home(Request request) throws JSONException {
        String userId = request.get("user_id");
        JSONObject user = store.find("users", "id", userId);
        double[] from = Views.position(user, request.get("lat"), request.get("long"));
        if (user != null && Views.parse(request.get("lat"), request.get("long")) != null) {
            user.put("latitude", request.get("lat")).put("longitude", request.get("long"));
            if (request.has("loc") && !request.get("loc").equals("null")) {
                user.put("location", request.get("loc"));
            }
        }

        JSONArray slider = new JSONArray();
        for (JSONObject slide : store.all("slider")) {
            JSONObject supplier = store.find("suppliers", "id", slide.optString("sup_id"));
            slider.put(Views.pick(slide, "image", "type", "sup_id")
                    .put("sup_name", supplier == null ? "" : supplier.optString("name")));
        }

        JSONArray products = new JSONArray();
        JSONArray bloggers = new JSONArray();
        for (JSONObject post : store.all("products")) {
            if (post.has("blogger_id")) {
                bloggers.put(Views.product(store, post, userId, from, true));
            } else {
                products.put(Views.product(store, post, userId, from, false));
            }
        }

        JSONArray admin = new JSONArray();
        for (JSONObject post : store.all("admin_posts")) {
            admin.put(Views.pick(post, "title", "image", "is_video", "video", "description"));
        }

        JSONArray details = new JSONArray();
        if (user != null) {
            details.put(Views.pick(user, "id", "name", "email", "u_vcode", "password", "phone", "image", "location",
                    "latitude", "longitude"));
        }

        JSONArray banners = new JSONArray();
        for (JSONObject banner : store.all("banners")) {
            banners.put(Views.pick(banner, "id", "title", "image", "url", "added_on", "sup_id", "type", "category"));
        }

        return new JSONObject()
                .put("slider_show_suppliers", slider)
                .put("supplier", Views.supplierList(store, from))
                .put("products", products)
                .put("Admin", admin)
                .put("Blogger", bloggers)
                .put("My_Details", details)
                .put("Banner", banners)
                .toString();
    }

    /** A bare array of {title, image, sup_id}: the suppliers of category cat_id, with their tile picture. */
    private String categoryTiles(Request request) throws JSONException {
        JSONArray tiles = new JSONArray();
        for (JSONObject supplier : store.rows("suppliers", "category_id", request.get("cat_id"))) {
            tiles.put(new JSONObject()
                    .put("title", supplier.optString("name"))
                    .put("image", supplier.optString("admin_image"))
                    .put("sup_id", supplier.optString("id")));
        }
        return tiles.toString();
    }
}
