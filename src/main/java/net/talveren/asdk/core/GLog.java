/*
 * Thin wrappers over android.util.Log, so all SDK logging goes through one place. Each level
 * passes the tag and message through unchanged.
 */
package net.talveren.asdk.core;

import android.util.Log;

/**
 * The SDK's log, written to the platform log.
 */
public class GLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * getStackTraceString renders the throwable with its causes, so the whole trace becomes one
     * error entry.
     */
    public static void printStackTrace(String tag, Throwable t) {
        Log.e(tag, Log.getStackTraceString(t));
    }
}
