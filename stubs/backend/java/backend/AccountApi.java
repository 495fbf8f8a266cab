package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Part of the replacement for the app's PHP web service: accounts. Log-in, social sign-in,
 * e-mail check, registration, profile updates, picture upload, password reminder and the terms.
 */
final class AccountApi {
    private static final String[] CATEGORY_FLAGS = {"allow_category_Accessories", "allow_category_Cosmetics",
            "allow_category_Fashion", "allow_category_Beauty", "allow_category_Aesthetic"};
    private final Store store;

    AccountApi(WebService service) {
        store = service.store;
        service.register("login_details.php", this::login);
        service.register("signup_fb.php", this::socialSignIn);
        service.register("check_email.php", this::checkEmail);
        service.register("user_reg.php", this::register);
        service.register("updateuser.php", this::update);
        service.register("upload_image.php", this::uploadImage);
        service.register("forgot_password.php", this::forgotPassword);
        service.register("terms.php", this::terms);
    }

    /** {"My_Details":[user]} when e-mail and password match; an object without My_Details otherwise. */
    private String login(Request request) throws JSONException {
        JSONObject user = store.find("users", "email", request.get("u_email").trim());
        if (user == null || !user.optString("password").equals(request.get("u_password"))) {
            return new JSONObject().put("error", "Invalid email or password").toString();
        }
        remember(user, request, "lon");
        return new JSONObject().put("My_Details", new JSONArray().put(Views.pick(user, Views.LOGIN_DETAILS))).toString();
    }

    /** Facebook / Google+: logs the user with that e-mail in, creating the account first if needed. */
    private String socialSignIn(Request request) throws JSONException {
        JSONObject user = store.find("users", "email", request.get("u_email").trim());
        if (user == null) {
            user = newUser(request);
            user.put("image", request.get("u_image"));
            store.insert("users", user);
        }
        remember(user, request, "lon");
        return new JSONObject().put("My_Details", new JSONArray().put(Views.pick(user, Views.LOGIN_DETAILS))).toString();
    }

    /** [{"id": the user's id, or "0" when the e-mail is free}]. */
    private String checkEmail(Request request) throws JSONException {
        JSONObject user = store.find("users", "email", request.get("email").trim());
        return new JSONArray().put(new JSONObject().put("id", user == null ? "0" : user.optString("id"))).toString();
    }

    /** Stores the new user; {"My_Details":{user}} (an object here), or an error when the e-mail is taken. */
    private String register(Request request) throws JSONException {
        if (request.get("u_email").trim().isEmpty() || store.find("users", "email", request.get("u_email").trim()) != null) {
            return new JSONObject().put("error", "Email already in use").toString();
        }
        JSONObject user = newUser(request);
        user.put("gender", request.get("u_gender"));
        user.put("u_vcode", request.get("u_vcode"));
        store.insert("users", user);
        remember(user, request, "long");
        return new JSONObject().put("My_Details", Views.pick(user, "id", "location", "latitude", "longitude", "image",
                "name", "phone", "gender", "email", "redeem_point")).toString();
    }

    private JSONObject newUser(Request request) throws JSONException {
        JSONObject user = new JSONObject()
                .put("name", request.get("u_name"))
                .put("email", request.get("u_email").trim())
                .put("password", request.get("u_pass"))
                .put("phone", request.get("u_phone"))
                .put("gender", "")
                .put("u_vcode", "")
                .put("image", "")
                .put("location", "")
                .put("latitude", "")
                .put("longitude", "")
                .put("user_type", "user")
                .put("redeem_point", "0")
                .put("pin", "0")
                .put("emirate", "")
                .put("profession", "")
                .put("birth_date", "0000-00-00")
                .put("allow_category_Perfumes", "1");
        for (String flag : CATEGORY_FLAGS) {
            user.put(flag, "1");
        }
        return user;
    }

    /** Keeps the position, address and device token a sign-in sent. */
    private void remember(JSONObject user, Request request, String longitudeParam) throws JSONException {
        if (Views.parse(request.get("lat"), request.get(longitudeParam)) != null) {
            Views.position(user, request.get("lat"), request.get(longitudeParam));
            user.put("latitude", request.get("lat")).put("longitude", request.get(longitudeParam));
        }
        if (request.has("loc") && !request.get("loc").equals("null")) {
            user.put("location", request.get("loc"));
        }
        if (request.has("devicetoken")) {
            user.put("devicetoken", request.get("devicetoken"));
        }
    }

    /** Changes the fields sent (non-empty ones); {"My_Details":{user}} (an object). */
    private String update(Request request) throws JSONException {
        JSONObject user = store.find("users", "id", request.get("u_id"));
        if (user == null) {
            return new JSONObject().put("error", "Unknown user").toString();
        }
        String[][] fields = {{"u_name", "name"}, {"u_phone", "phone"}, {"email", "email"}, {"image", "image"},
                {"u_emirate", "emirate"}, {"u_gender", "gender"}, {"u_birth_date", "birth_date"},
                {"u_profession", "profession"}, {"u_profile_com", "profile_com"}, {"u_pin", "pin"},
                {"lat", "latitude"}, {"longi", "longitude"}, {"loc", "location"}};
        for (String[] field : fields) {
            if (request.has(field[0])) {
                user.put(field[1], request.get(field[0]));
            }
        }
        for (String flag : CATEGORY_FLAGS) {
            if (request.has(flag)) {
                user.put(flag, request.get(flag));
            }
        }
        return new JSONObject().put("My_Details", Views.pick(user, "name", "email", "phone", "gender", "birth_date",
                "emirate", "image", "profession", "allow_category_Accessories", "allow_category_Cosmetics",
                "allow_category_Fashion", "allow_category_Beauty", "allow_category_Aesthetic",
                "allow_category_Perfumes", "redeem_point", "pin")).toString();
    }

    /** Multipart part "image" stored under /multimedia/users/; {"success":1,"image":name}. */
    private String uploadImage(Request request) throws Exception {
        Request.Upload upload = request.file("image");
        if (upload == null || upload.content.length == 0) {
            return new JSONObject().put("success", 0).put("message", "No image received").toString();
        }
        return new JSONObject().put("success", 1).put("image", store.saveUpload("users", upload)).toString();
    }

    /** Mails the user's password to a known address (see Store.mailTo); {"success":1|0,"message":...}. */
    private String forgotPassword(Request request) throws Exception {
        JSONObject user = store.find("users", "email", request.get("email").trim());
        if (user == null) {
            return new JSONObject().put("success", 0).put("message", "No account uses this email").toString();
        }
        store.recordMail(user.optString("email"), "Hello " + user.optString("name") + ", your password is: "
                + user.optString("password"));
        return new JSONObject().put("success", 1).put("message", "Your password has been sent to your email").toString();
    }

    /** GET: {"terms":[{title, description}]}. */
    private String terms(Request request) throws JSONException {
        JSONArray terms = new JSONArray();
        List<JSONObject> rows = store.all("terms");
        for (JSONObject row : rows) {
            terms.put(Views.pick(row, "title", "description"));
        }
        return new JSONObject().put("terms", terms).toString();
    }
}
