/*
 * Holds one inbox message parsed from JSON in the constructor through its setters. An attached
 * promotion, if present, is built as a Products object. Missing core keys make the constructor
 * throw, so callers must handle JSONException for each entry.
 */
package dorrirel.httpbeautyonclick.ae.model;

import org.json.JSONException;
import org.json.JSONObject;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class Message {
    /**
     * userId and status are stored through their setters but have no getters here.
     */
    String id,userId,subject,message,addedDate,status;

    Products promotion;

    /**
     * The six core fields are required: getString throws JSONException if any of them is missing.
     * promotion is optional and stays null when absent or not a JSON object.
     */
    public Message(JSONObject object) throws JSONException {
       setId(object.getString("id"));
       setUserId(object.getString("user_id"));
       setSubject(object.getString("subject"));
       setMessage(object.getString("message"));
       setAddedDate(object.getString("added_date"));
       setStatus(object.getString("status"));
        if(object.optJSONObject("promotion")!=null){
            // Always parsed as the supplier type, so its sup_image is read as a plain string.
            setPromotion(new Products(object.optJSONObject("promotion"), Constants.supplierType));
        }
    }

    public Products getPromotion() {
        return promotion;
    }

    public void setPromotion(Products promotion) {
        this.promotion = promotion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
