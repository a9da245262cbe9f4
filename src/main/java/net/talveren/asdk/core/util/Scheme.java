/*
 * Builds every app-scheme URL from one constant, so changing APP_SCHEME changes all of them.
 */
package net.talveren.asdk.core.util;

/**
 * The app-scheme URLs through which the SDK's pages and the sign-in hand control back to the app.
 * The access-token scheme is the one OAuthResponseRedirectActivity is registered for in the
 * manifest.
 */
public class Scheme {
    private static final String APP_SCHEME = "velraro";

    public static String getAppScheme() {
        return APP_SCHEME;
    }

    public static String getWalletDepositHistoryHost() {
        // A bare host with no scheme in front, unlike the methods below.
        return "wallet-deposit-history";
    }

    public static String getStartAuthorizationScheme() {
        return APP_SCHEME + "://start-authorization";
    }

    public static String getChooseAccount() {
        return APP_SCHEME + "://choose-account";
    }

    public static String getAccessTokenScheme() {
        return APP_SCHEME + "accesstoken://";
    }
}
