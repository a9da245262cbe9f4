/*
 * Sign-in helpers. One shows an alert for a failed OAuth step and reports when it closes. The
 * other asks the server for the list of apps that can sign the user in, with the reply going to
 * the callback.
 */
package net.talveren.asdk.core.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.request.JsonClient;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.Url;
import oauth.signpost.exception.OAuthException;

public class OAuthUtil {
    private static final String TAG = "OAuthUtil";

    public interface OnCloseOAuthAlertListener {
        void onClose();
    }

    /**
     * Tells the user that a sign-in step failed; the listener hears when the alert closes. A null
     * title or message gives the SDK's error title or the exception's message.
     */
    public static void handleException(OAuthException e, Context context, String title, String message,
            final OnCloseOAuthAlertListener listener) {
        // The stack trace is logged before the alert is shown, so the detail is kept even when a
        // custom message replaces the exception's text.
        GLog.printStackTrace(TAG, e);
        new AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(RR.string("gree_alert_error_title")))
                .setMessage(message != null ? message : e.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onClose();
                    }
                })
                .show();
    }

    /**
     * The apps of the SDK that can sign the user in: a JSON object with the array "entry".
     */
    public static void requestAppList(String userKey, OnResponseCallback<String> callback) {
        // The user key is sent as the context query parameter. For example, key abc gives the list
        // URL followed by ?context=abc.
        new JsonClient().http(Url.getAppList() + "?context=" + userKey, 0, null, false, callback);
    }
}
