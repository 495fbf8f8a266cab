package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the replacement for the app's PHP web service: coupons and vouchers. The three lists
 * answer a JSON array of two arrays, [[coupon, ...], [supplier, ...]]; the two redeem calls answer
 * plain text that the app shows as it is.
 */
final class CouponApi {
    private final Store store;

    CouponApi(WebService service) {
        store = service.store;
        service.register("get_coupon.php", this::all);
        service.register("coupon_filter.php", this::filter);
        service.register("coupon_reedem.php", this::redeemCoupon);
        service.register("voucher_reedem.php", this::redeemVoucher);
        service.register("get_user_coupon.php", this::redeemed);
    }

    /** Every coupon and voucher (type "Coupon" or another type). */
    private String all(Request request) throws JSONException {
        return lists(store.all("coupons"), true, true);
    }

    /**
     * The coupons (type "Coupon") whose supplier is in one of the categories of cat_id ("0" slots
     * are off), whose discount is within min_price..max_price and, when max_km is above 0, whose
     * supplier is within min_km..max_km of where the client last said it was (no position is sent).
     */
    private String filter(Request request) throws JSONException {
        List<String> categories = Arrays.asList(request.get("cat_id").replace(" ", "").split(","));
        double minPrice = number(request.get("min_price"), 0);
        double maxPrice = number(request.get("max_price"), 100);
        double minKm = number(request.get("min_km"), 0);
        double maxKm = number(request.get("max_km"), 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject coupon : store.rows("coupons", "type", "Coupon")) {
            JSONObject supplier = store.find("suppliers", "id", coupon.optString("supplier_id"));
            double price = number(coupon.optString("price"), 0);
            double distance = supplier == null ? -1 : Views.distance(Views.lastPosition, supplier);
            if (supplier != null && categories.contains(supplier.optString("category_id"))
                    && price >= minPrice && price <= maxPrice
                    && (maxKm <= 0 || distance < 0 || (distance >= minKm && distance <= maxKm))) {
                found.add(coupon);
            }
        }
        return lists(found, true, true);
    }

    /** The coupons (type "Coupon") the user redeemed, one row per redemption, newest first. */
    private String redeemed(Request request) throws JSONException {
        List<JSONObject> coupons = new ArrayList<>();
        List<JSONObject> redemptions = store.rows("redemptions", "user_id", request.get("user_id"));
        for (int i = redemptions.size() - 1; i >= 0; i--) {
            JSONObject coupon = store.find("coupons", "id", redemptions.get(i).optString("coupon_id"));
            if (coupon != null && coupon.optString("type").equals("Coupon")) {
                coupons.add(coupon);
            }
        }
        return lists(coupons, true, false);
    }

    /** [[coupon, ...], [supplier of those coupons, ...]] in the keys the coupon screens read. */
    private String lists(List<JSONObject> coupons, boolean withPointsAndType, boolean withPin) throws JSONException {
        JSONArray couponList = new JSONArray();
        Set<String> supplierIds = new LinkedHashSet<>();
        for (JSONObject coupon : coupons) {
            JSONObject out = new JSONObject()
                    .put("cpn_id", coupon.optString("id"))
                    .put("cpn_price", coupon.optString("price"))
                    .put("cpn_quantity", coupon.optString("quantity"))
                    .put("cpn_description", coupon.optString("description"))
                    .put("cpn_exp_date", coupon.optString("exp_date"))
                    .put("cpn_no_of_redeem", coupon.optString("no_of_redeem"))
                    .put("cpn_redeemed", String.valueOf(store.rows("redemptions", "coupon_id", coupon.optString("id")).size()))
                    .put("supplier_id", coupon.optString("supplier_id"));
            if (withPointsAndType) {
                out.put("coupon_points", coupon.optString("points")).put("type", coupon.optString("type"));
            }
            couponList.put(out);
            supplierIds.add(coupon.optString("supplier_id"));
        }
        JSONArray suppliers = new JSONArray();
        for (String id : supplierIds) {
            JSONObject supplier = store.find("suppliers", "id", id);
            if (supplier != null) {
                JSONObject out = new JSONObject().put("id", id).put("image", supplier.optString("image"))
                        .put("cityLat", supplier.optString("lat")).put("cityLng", supplier.optString("lng"));
                if (withPin) {
                    out.put("pin", supplier.optString("pin"));
                }
                suppliers.put(out);
            }
        }
        return new JSONArray().put(couponList).put(suppliers).toString();
    }

    /**
     * Redeems a coupon at the shop (both PINs were checked on the device): records it and adds the
     * coupon's points to the user's balance. Refuses once the user used it cpn_no_of_redeem times or
     * all cpn_quantity are gone.
     */
    private String redeemCoupon(Request request) throws JSONException {
        JSONObject user = store.find("users", "id", request.get("user_id"));
        JSONObject coupon = store.find("coupons", "id", request.get("coupon_id"));
        if (user == null || coupon == null || !coupon.optString("type").equals("Coupon")) {
            return "Invalid coupon";
        }
        int mine = 0;
        List<JSONObject> redemptions = store.rows("redemptions", "coupon_id", coupon.optString("id"));
        for (JSONObject redemption : redemptions) {
            if (redemption.optString("user_id").equals(user.optString("id"))) {
                mine++;
            }
        }
        if (mine >= coupon.optInt("no_of_redeem", 1)) {
            return "You have already redeemed this coupon";
        }
        if (redemptions.size() >= coupon.optInt("quantity")) {
            return "Sorry, this coupon is sold out";
        }
        record(user, coupon);
        user.put("redeem_point", String.valueOf(user.optInt("redeem_point") + coupon.optInt("points")));
        return "Coupon redeem Successfully";
    }

    /** Trades the voucher's points from the user's balance for the voucher; refuses too few points. */
    private String redeemVoucher(Request request) throws JSONException {
        JSONObject user = store.find("users", "id", request.get("user_id"));
        JSONObject voucher = store.find("coupons", "id", request.get("coupon_id"));
        if (user == null || voucher == null || voucher.optString("type").equals("Coupon")) {
            return "Invalid voucher";
        }
        if (user.optInt("redeem_point") < voucher.optInt("points")) {
            return "You don't have enough points to redeem this voucher";
        }
        if (store.rows("redemptions", "coupon_id", voucher.optString("id")).size() >= voucher.optInt("quantity")) {
            return "Sorry, this voucher is sold out";
        }
        record(user, voucher);
        user.put("redeem_point", String.valueOf(user.optInt("redeem_point") - voucher.optInt("points")));
        return "Voucher redeem Successfully";
    }

    private void record(JSONObject user, JSONObject coupon) throws JSONException {
        store.insert("redemptions", new JSONObject().put("user_id", user.optString("id"))
                .put("coupon_id", coupon.optString("id")).put("sup_id", coupon.optString("supplier_id"))
                .put("points", coupon.optString("points")).put("date", Views.now()));
    }

    private static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
