/*
 * Model for an offer parsed from one JSON object: id, title, image, url, added_on, sup_id, type,
 * category, and eight raw slots keyed zero through seven. The constructor interleaves the slot
 * setters with the other setters, but each reads its own key, so the order has no effect.
 * optString makes any missing key an empty string. Only image, title, url, supplier id and
 * category have getters; the other fields are package-private.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class Offer {
    String offerId,title,image,url,addedOn,supplierId;

    /**
     * zeroValue through sevenValue map one-to-one to the JSON keys zero through seven and are
     * stored as raw strings.
     */
    String category,zeroValue,oneValue,twoValue,threeValue,fourValue,fiveValue,sixValue,sevenValue,type;

    public Offer(JSONObject object) {
        setZeroValue(object.optString("zero"));
        // The offer's own id is read from the key id, while the supplier id comes from sup_id.
        setOfferId(object.optString("id"));
        setOneValue(object.optString("one"));
        setTitle(object.optString("title"));
        setTwoValue(object.optString("two"));
        setImage(object.optString("image"));
        setThreeValue(object.optString("three"));
        setUrl(object.optString("url"));
        setFourValue(object.optString("four"));
        setAddedOn(object.optString("added_on"));
        setFiveValue(object.optString("five"));
        setSupplierId(object.optString("sup_id"));
        setSixValue(object.optString("six"));
        setType(object.optString("type"));
        setSevenValue(object.optString("seven"));
        setCategory(object.optString("category"));



    }

    public String getImage() {
        return image;
    }

    public void setZeroValue(String zeroValue) {
        this.zeroValue = zeroValue;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setOneValue(String oneValue) {
        this.oneValue = oneValue;
    }

    public String getCategory() {
        return category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTwoValue(String twoValue) {
        this.twoValue = twoValue;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThreeValue(String threeValue) {
        this.threeValue = threeValue;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFourValue(String fourValue) {
        this.fourValue = fourValue;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public void setFiveValue(String fiveValue) {
        this.fiveValue = fiveValue;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setSixValue(String sixValue) {
        this.sixValue = sixValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSevenValue(String sevenValue) {
        this.sevenValue = sevenValue;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
