/*
 * Holds app-wide strings and flags as public static fields: SharedPreferences key names, two
 * user-type values, two configuration ids and a set of screen-state booleans. None is final, so
 * any code can reassign them. Reassigning a key changes where every reader looks, and the booleans
 * act as process-wide state shared by every screen that reads or writes them.
 */
package dorrirel.httpbeautyonclick.ae.utility;

public class Constants {

    // SharedPreferences keys
    public static String idKey = "pref_user_id";
    public static String nameKey = "pref_user_name";
    public static String emailKey = "pref_user_email";
    public static String phoneNumberKey = "pref_user_phone";
    public static String passwordKey = "pref_user_password";
    public static String profileImageKey = "pref_user_image";
    public static String verificationCodeKey = "pref_verification_code";
    public static String fullAddressKey = "pref_full_address";
    public static String latitudeKey = "pref_latitude";
    public static String longitudeKey = "pref_longitude";
    public static String searchLatitudeKey = "pref_search_latitude";
    public static String searchLongitudeKey = "pref_search_longitude";
    public static String searchAddressKey = "pref_search_address";
    public static String isLoginKey = "pref_is_login";
    public static String isFromNotyKey = "pref_from_notification";
    public static String registrationIdKey = "pref_registration_id";
    public static String userGenderKey = "pref_user_gender";
    /**
     * Unlike the other keys this one has no pref_ prefix; renaming either form would leave values
     * already saved under the old name unread.
     */
    public static String userTypeKey = "user_type";
    public static String emirateKey = "pref_emirate";
    public static String professionKey = "pref_profession";
    public static String birthDateKey = "pref_birth_date";
    public static String userPinKey = "pref_user_pin";
    public static String redeemPointKey = "pref_redeem_point";
    public static String allowJewelryKey = "pref_allow_jewelry";
    public static String allowCosmeticsKey = "pref_allow_cosmetics";
    public static String allowFashionKey = "pref_allow_fashion";
    public static String allowBeautyKey = "pref_allow_beauty";
    public static String allowAestheticKey = "pref_allow_aesthetic";
    public static String allowPerfumesKey = "pref_allow_perfumes";

    // Product types
    public static String bloggerType = "blogger";
    public static String supplierType = "supplier";

    // Configuration ids
    public static String facebookAppId = "1000000000000000";
    public static String gcmSenderId = "123456789012";

    // Screen state flags
    public static boolean mainTabShown = false;
    /**
     * These flags are static, so they survive activity recreation but are back to false whenever
     * the process starts again.
     */
    public static boolean reviewsChanged = false;
    public static boolean supplierRated = false;
    public static boolean feedLoading = false;
    public static boolean locationScreenOpened = false;
    public static boolean discoverShown = false;
    public static boolean isHomeResumed = false;
    public static boolean isLoading = false;
    public static boolean onTopLevelScreen = false;
    public static boolean onTopLevelTab = false;
}
