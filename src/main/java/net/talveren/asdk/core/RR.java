/*
 * Resolves resource ids by name at run time through getIdentifier in the host app's package, so
 * SDK code needs no compile-time R class. Core must already be initialized, because the lookup
 * uses Core's context.
 */
package net.talveren.asdk.core;

import android.content.Context;

/**
 * Resource ids looked up by name in the host app's package, where the SDK's gree_* resources are
 * merged. An unknown name gives 0.
 */
public class RR {

    private static int get(String name, String type) {
        Context context = Core.getInstance().getContext();
        // For example, string("gree_alert_error_title") looks up string/gree_alert_error_title in
        // the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int array(String name) {
        return get(name, "array");
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }
}
