package net.talveren.asdk.core.util;

/**
 * The SDK's endpoints, all under the serverUrl setting.
 */
public class Url {

    private static String base() {
        // When serverUrl is unset this returns null, and string concatenation turns it into the
        // text null at the start of every URL.
        return CoreData.get("serverUrl");
    }

    public static boolean isSandbox() {
        // True only when sandbox is the word true in any letter case; a missing key or any other
        // text gives false.
        return Boolean.parseBoolean(CoreData.get("sandbox"));
    }

    public static String getRemindPassword() {
        return base() + "/remind_password";
    }

    public static String getRegisterBySmsPincode() {
        return base() + "/register_by_sms/pincode";
    }

    public static String getUpgradeBySmsPincode() {
        return base() + "/upgrade_by_sms/pincode";
    }

    public static String getRegisterBySmsCommit() {
        return base() + "/register_by_sms/commit";
    }

    public static String getUpgradeBySmsCommit() {
        return base() + "/upgrade_by_sms/commit";
    }

    public static String getEnterAsLiteUserWithoutUI() {
        // The two lite-user endpoints share one path and differ only in ui=0 or ui=1.
        return base() + "/enter_as_lite_user?ui=0";
    }

    public static String getEnterAsLiteUser() {
        return base() + "/enter_as_lite_user?ui=1";
    }

    public static String getSnsApiUrl() {
        return base() + "/sns_api";
    }

    public static String getApi() {
        return base() + "/api";
    }

    public static String getPeopleSelf() {
        return getApi() + "/people/@me/@self";
    }

    public static String getSession() {
        return base() + "/session";
    }

    public static String getUuid() {
        return base() + "/uuid";
    }

    public static String getAppList() {
        return base() + "/apps";
    }

    public static String getProductList() {
        return base() + "/products";
    }

    public static String getNotificationBoard() {
        return base() + "/notifications";
    }

    public static String getRequestToken() {
        return base() + "/oauth/request_token";
    }

    public static String getAccessToken() {
        return base() + "/oauth/access_token";
    }

    public static String getAuthorize() {
        return base() + "/oauth/authorize";
    }
}
