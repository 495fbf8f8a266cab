/*
 * Summary of a supplier built from the JSON keys title, image and sup_id via optString, so missing
 * keys become empty strings. Title can be set but has no getter here.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class SupplierSummary {
    private String title,image,supplierId;

    public SupplierSummary(JSONObject object) {
        setTitle(object.optString("title"));
        setImage(object.optString("image"));
        setSupplierId(object.optString("sup_id"));
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
