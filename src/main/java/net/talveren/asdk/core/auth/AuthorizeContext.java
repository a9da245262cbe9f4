/*
 * Stores the device's user key in the private preferences file asdk_device under uuid. Both
 * methods need Core initialized, because they reach the preferences through its context.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.talveren.asdk.core.Core;

/**
 * The user key: the device's UUID from the server, sent as "context" with the sign-in requests.
 */
public class AuthorizeContext {
    private static final String KEY = "uuid";

    private static SharedPreferences prefs() {
        return Core.getInstance().getContext().getSharedPreferences("asdk_device", Context.MODE_PRIVATE);
    }

    /**
     * Null until DeviceInfo.updateUuid has succeeded once.
     */
    public static String getUserKey() {
        return prefs().getString(KEY, null);
    }

    public static void setUserKey(String key) {
        // apply writes to disk in the background, but getUserKey sees the new value at once.
        prefs().edit().putString(KEY, key).apply();
    }
}
