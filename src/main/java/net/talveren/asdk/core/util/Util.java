/*
 * Opens a URL in whatever app handles it and reports whether one was found, instead of throwing.
 */
package net.talveren.asdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.talveren.asdk.core.GLog;

public class Util {
    private static final String TAG = "Util";

    /**
     * Opens the URL in the browser; false when no app takes it.
     */
    public static boolean startBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            GLog.printStackTrace(TAG, e);
            // Only ActivityNotFoundException is caught here, logged and turned into false; other
            // exceptions still propagate.
            return false;
        }
    }
}
