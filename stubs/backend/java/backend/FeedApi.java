package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the replacement for the app's PHP web service: the feed. Likes, comments, another user's
 * profile and bloggers' posts.
 */
final class FeedApi {
    private static final String[] VIDEO_TYPES = {".3g2", ".3gp", ".avi", ".flv", ".h264", ".m4v", ".mkv", ".mov",
            ".mp4", ".mpg", ".mpeg", ".rm", ".swf", ".vob", ".wmv"};
    private final Store store;

    FeedApi(WebService service) {
        store = service.store;
        service.register("like.php", this::like);
        service.register("getAllLike.php", this::likes);
        service.register("getcomment.php", this::comments);
        service.register("insertcomment.php", this::addComment);
        service.register("user_profile.php", this::profile);
        service.register("blogger.php", this::post);
    }

    /** Toggles this user's like of the post; {"success":1,"like":"1"|"0","likecnt":n}. */
    private String like(Request request) throws JSONException {
        String postId = request.get("pdt_id");
        String userId = request.get("user_id");
        if (store.find("products", "id", postId) == null || store.find("users", "id", userId) == null) {
            return new JSONObject().put("success", 0).toString();
        }
        JSONObject mine = null;
        for (JSONObject like : store.rows("likes", "p_id", postId)) {
            if (like.optString("user_id").equals(userId)) {
                mine = like;
            }
        }
        if (mine == null) {
            store.insert("likes", new JSONObject().put("p_id", postId).put("user_id", userId));
        } else {
            store.remove("likes", mine);
        }
        return new JSONObject().put("success", 1).put("like", mine == null ? "1" : "0")
                .put("likecnt", store.rows("likes", "p_id", postId).size()).toString();
    }

    /** {"AllLikes":[{u_id, u_image, u_name}]}: who likes the post. */
    private String likes(Request request) throws JSONException {
        JSONArray users = new JSONArray();
        for (JSONObject like : store.rows("likes", "p_id", request.get("pdt_id"))) {
            JSONObject user = store.find("users", "id", like.optString("user_id"));
            if (user != null) {
                users.put(new JSONObject().put("u_id", user.optString("id")).put("u_image", user.optString("image"))
                        .put("u_name", user.optString("name")));
            }
        }
        return new JSONObject().put("AllLikes", users).toString();
    }

    /** {"comment":[...]}: the post's comments, oldest first. */
    private String comments(Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject comment : store.rows("comments", "p_id", request.get("pdt_id"))) {
            JSONObject user = store.find("users", "id", comment.optString("user_id"));
            list.put(new JSONObject()
                    .put("p_id", comment.optString("p_id"))
                    .put("comment_id", comment.optString("id"))
                    .put("comment", comment.optString("comment"))
                    .put("date", comment.optString("date"))
                    .put("u_id", comment.optString("user_id"))
                    .put("u_name", user == null ? "" : user.optString("name"))
                    .put("u_image", user == null ? "" : user.optString("image")));
        }
        return new JSONObject().put("comment", list).toString();
    }

    /** Adds the comment and answers the post's whole new list, as getcomment.php does. */
    private String addComment(Request request) throws JSONException {
        if (store.find("products", "id", request.get("pdt_id")) != null && store.find("users", "id", request.get("user_id")) != null
                && !request.get("comment").trim().isEmpty()) {
            store.insert("comments", new JSONObject().put("p_id", request.get("pdt_id"))
                    .put("user_id", request.get("user_id")).put("comment", request.get("comment").trim())
                    .put("date", Views.now()));
        }
        return comments(request);
    }

    /** {"user":{"liked_products":[...],"commented_products":[...]}}: the posts the user liked and commented on. */
    private String profile(Request request) throws JSONException {
        String userId = request.get("user_id");
        JSONArray liked = new JSONArray();
        for (JSONObject like : store.rows("likes", "user_id", userId)) {
            JSONObject post = store.find("products", "id", like.optString("p_id"));
            if (post != null) {
                liked.put(Views.product(store, post, userId, null, false));
            }
        }
        Set<String> commentedIds = new LinkedHashSet<>();
        for (JSONObject comment : store.rows("comments", "user_id", userId)) {
            commentedIds.add(comment.optString("p_id"));
        }
        JSONArray commented = new JSONArray();
        for (String postId : commentedIds) {
            JSONObject post = store.find("products", "id", postId);
            if (post != null) {
                commented.put(Views.product(store, post, userId, null, false));
            }
        }
        return new JSONObject().put("user", new JSONObject().put("liked_products", liked)
                .put("commented_products", commented)).toString();
    }

    /**
     * A blogger's post (multipart): the picture or video in u_image goes under /multimedia/products/
     * and the post joins the feed. Answers a sentence the app shows as it is.
     */
    private String post(Request request) throws Exception {
        JSONObject blogger = store.find("users", "id", request.get("u_blogger_id"));
        Request.Upload upload = request.file("u_image");
        if (blogger == null) {
            return "Unknown blogger";
        }
        if (upload == null || upload.content.length == 0) {
            return "Please choose a picture or a video";
        }
        String name = store.saveUpload("products", upload);
        boolean video = false;
        for (String type : VIDEO_TYPES) {
            video |= name.toLowerCase().endsWith(type);
        }
        store.insert("products", new JSONObject()
                .put("blogger_id", blogger.optString("id"))
                .put("title", request.get("u_title"))
                .put("description", request.get("u_description"))
                .put("c_id", request.get("u_category_id"))
                .put("price", "")
                .put("image", name)
                .put("is_video", video ? "1" : "0")
                .put("video", video ? name : "")
                .put("date", Views.now()));
        return "Your post has been published";
    }
}
