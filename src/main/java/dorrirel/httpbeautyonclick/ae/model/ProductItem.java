/*
 * Model for one extra image of a product: item id, product id, thumb, added_on, and four raw slots
 * from the keys zero through three. When built from JSON, optString turns missing keys into empty
 * strings. Products also builds instances from an empty JSON object and fills them through the
 * setters when restoring from a Parcel.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class ProductItem {
    String itemId, productId, addedOn, thumb;
    String zeroValue, oneValue, twoValue, threeValue;

    public ProductItem(JSONObject object) {
        setZeroValue(object.optString("zero"));
        setItemId(object.optString("id"));
        setOneValue(object.optString("one"));
        setProductId(object.optString("product_id"));
        setTwoValue(object.optString("two"));
        setThumb(object.optString("thumb"));
        setThreeValue(object.optString("three"));
        setAddedOn(object.optString("added_on"));
    }

    /**
     * Only thumb has a getter; Products reads the other fields directly through package access
     * when it writes a Parcel.
     */
    public String getThumb() {
        return thumb;
    }

    public void setZeroValue(String zeroValue) {
        this.zeroValue = zeroValue;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setOneValue(String oneValue) {
        this.oneValue = oneValue;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTwoValue(String twoValue) {
        this.twoValue = twoValue;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThreeValue(String threeValue) {
        this.threeValue = threeValue;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }
}
