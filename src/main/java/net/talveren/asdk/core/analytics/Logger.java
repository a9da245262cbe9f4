/*
 * Records a usage event as one debug line. For example, type click, name ok, from top and params
 * {a=1} give "click ok from top {a=1}"; null params add nothing.
 */
package net.talveren.asdk.core.analytics;

import java.util.TreeMap;

import net.talveren.asdk.core.GLog;

/**
 * Usage events, written to the SDK's log.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void recordLog(String type, String name, String from, TreeMap<String, String> params) {
        GLog.d(TAG, type + " " + name + " from " + from + (params != null ? " " + params : ""));
    }
}
