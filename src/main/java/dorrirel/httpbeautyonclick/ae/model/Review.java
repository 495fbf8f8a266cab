/*
 * Holds one supplier review parsed from JSON: supplier name and id, review id and text, date, and
 * the reviewing user's id, name and image. Each key is read with optString, so absent keys become
 * empty strings and the constructor does not throw.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class Review {
    String supplierName,date,userName,review,supplierId,reviewId,userId,userImage;

    public Review(JSONObject object) {
        setSupplierName(object.optString("sup_name"));
        // The supplier id key here is s_id, whereas Offer, Products and SupplierSummary read
        // sup_id.
        setSupplierId(object.optString("s_id"));
        setReviewId(object.optString("review_id"));
        setReview(object.optString("review"));
        setDate(object.optString("date"));
        setUserId(object.optString("u_id"));
        setUserName(object.optString("u_name"));
        setUserImage(object.optString("u_image"));
    }

    public String getReview() {
        return review;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getDate() {
        return date;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getUserName() {
        return userName;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
