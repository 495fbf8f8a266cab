/*
 * Holds four strings read once from a JSON object and exposed by getters, with no setters.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

/**
 * A slide of the home banner pager, parsed from a "slider_show_suppliers" entry. type "1" opens
 * the supplier's detail; any other type opens its products. Missing keys become empty strings.
 */
public class Banner {
    private String image, type, supplierId, supplierName;

    public Banner(JSONObject object) {
        image = object.optString("image");
        type = object.optString("type");
        // JSON keys differ from field names: sup_id and sup_name map to supplierId and
        // supplierName.
        supplierId = object.optString("sup_id");
        supplierName = object.optString("sup_name");
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }
}
