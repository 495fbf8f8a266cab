package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the replacement for the app's PHP web service: a user's notifications
 * (mobile_notifications.php, delete_notification.php) and the contact form (contact_api.php).
 */
final class MessageApi {
    private final Store store;

    MessageApi(WebService service) {
        store = service.store;
        service.register("mobile_notifications.php", this::notifications);
        service.register("delete_notification.php", this::delete);
        service.register("contact_api.php", this::contact);
    }

    /**
     * A bare array of the user's notifications (user id in "id"), newest first; one that points at
     * a post carries it as "promotion". An empty body when there are none, which the app reports.
     */
    private String notifications(Request request) throws JSONException {
        String userId = request.get("id");
        List<JSONObject> rows = new ArrayList<>(store.rows("notifications", "user_id", userId));
        if (rows.isEmpty()) {
            return "";
        }
        Collections.sort(rows, (a, b) -> b.optString("added_date").compareTo(a.optString("added_date")));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject out = Views.pick(row, "id", "user_id", "subject", "message", "added_date", "status");
            JSONObject post = store.find("products", "id", row.optString("p_id"));
            if (row.has("p_id") && post != null) {
                // The list shows the post's supplier picture (sup_image), the post screen the post's.
                out.put("promotion", Views.product(store, post, userId, null, false));
            }
            list.put(out);
        }
        return list.toString();
    }

    /** Deletes the user's notification; {"success":1}, or 0 when the user has none with that id. */
    private String delete(Request request) throws JSONException {
        JSONObject row = store.find("notifications", "id", request.get("notification_id"));
        boolean mine = row != null && row.optString("user_id").equals(request.get("user_id"));
        if (mine) {
            store.remove("notifications", row);
        }
        return new JSONObject().put("success", mine ? 1 : 0).toString();
    }

    /** Keeps the message in the "contacts" table; {"success":1}. */
    private String contact(Request request) throws JSONException {
        store.insert("contacts", new JSONObject().put("user_id", request.get("user_id"))
                .put("name", request.get("name")).put("mobile", request.get("mobile"))
                .put("email", request.get("email")).put("query", request.get("query"))
                .put("date", Views.now()));
        return new JSONObject().put("success", 1).toString();
    }
}
