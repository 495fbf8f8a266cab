/*
 * Holds one comment parsed from a JSON object: product id, comment id, text, date, and the
 * commenting user's id, name and image, each passed through its setter. Every key is read with
 * optString, so absent keys become empty strings and the constructor never throws.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONObject;

public class Comment {
    String comment, userName, userImage, date, productId,commentId,userId;

    /**
     * Short server keys (p_id, u_id, u_name, u_image) map to longer field names, so renaming a
     * field does not change which key is read.
     */
    public Comment(JSONObject object) {
       setProductId(object.optString("p_id"));
       setCommentId(object.optString("comment_id"));
       setComment(object.optString("comment"));
       setDate(object.optString("date"));
       setUserId(object.optString("u_id"));
       setUserName(object.optString("u_name"));
       setUserImage(object.optString("u_image"));
    }

    public String getComment() {
        return comment;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDate() {
        return date;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return userName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserImage() {
        return userImage;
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
