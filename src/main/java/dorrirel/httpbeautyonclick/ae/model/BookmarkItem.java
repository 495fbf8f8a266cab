/*
 * Holds eight supplier strings read once from a JSON object and exposed through read-only getters.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

/**
 * A supplier (shop) as the "supplier" arrays list it, with the same keys SupplierDetailFragment
 * reads. Missing keys become empty strings.
 */
public class BookmarkItem {
    private String supplierId, name, description, image, categoryId, address, distance, rating;

    public BookmarkItem(JSONObject object) {
        // Each field comes from a differently named key, for example supplier_name,
        // supplier_address and category_id. optString turns a missing key into "".
        supplierId = object.optString("supplier_id");
        name = object.optString("supplier_name");
        description = object.optString("description");
        image = object.optString("image");
        categoryId = object.optString("category_id");
        address = object.optString("supplier_address");
        distance = object.optString("distance");
        rating = object.optString("rating");
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getRating() {
        return rating;
    }
}
