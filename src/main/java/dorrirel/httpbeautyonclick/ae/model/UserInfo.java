/*
 * Holds a user's id, image and name taken from the keys u_id, u_image and u_name.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    String userId,userImage,userName;

    /**
     * Uses getString rather than optString, so a missing key throws JSONException and the caller
     * gets no partly built object.
     */
    public UserInfo(JSONObject object) throws JSONException {
        setUserId(object.getString("u_id"));
        setUserImage(object.getString("u_image"));
        setUserName(object.getString("u_name"));
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
