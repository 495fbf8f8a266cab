/*
 * Model built from one JSON object holding a supplier id, category id and image; each key is
 * copied with optString, so a missing key leaves an empty string rather than null.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class CategoryLink {
    String image, categoryId, supplierId;

    public CategoryLink(JSONObject object) {
        setSupplierId(object.optString("supplier_id"));
        setCategoryId(object.optString("category_id"));
        setImage(object.optString("image"));
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
