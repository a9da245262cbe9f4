/*
 * Keeps the calling app's ids in static fields shared by all billing screens, so initialize must
 * run before getAppId or isValidUserId reflect the current caller. It also checks the caller's
 * user against the signed-in one and shows the error dialog for a bad intent.
 */
package net.talveren.asdk.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.auth.OAuthStorage;

/**
 * The app that opened a billing screen, from the extras of its intent: "app_id" and the id of
 * its user, "user_id".
 */
public class CallerInfo {
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";

    private static String sAppId;
    private static String sUserId;

    /**
     * False when the intent lacks either extra.
     */
    public static boolean initialize(Intent intent) {
        // Both fields are overwritten on every call, so a failed intent also clears the previous
        // caller.
        sAppId = intent.getStringExtra(EXTRA_APP_ID);
        sUserId = intent.getStringExtra(EXTRA_USER_ID);
        return sAppId != null && sUserId != null;
    }

    public static String getAppId() {
        return sAppId;
    }

    /**
     * Whether the caller's user is the one signed in to the SDK.
     */
    public static boolean isValidUserId() {
        // A null caller id gives false without reading storage.
        return sUserId != null && sUserId.equals(new OAuthStorage(Core.getInstance().getContext()).getUserId());
    }

    public static void showIntentError(Activity activity, DialogInterface.OnClickListener listener) {
        // Not cancelable, so only the OK button closes it and runs listener; listener may be null
        // to just close.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(RR.string("gree_alert_error_title")).setMessage(RR.string("gree_intent_error_message"))
                .setPositiveButton(android.R.string.ok, listener).setCancelable(false).show();
    }
}
