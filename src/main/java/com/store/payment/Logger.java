/*
 * Writes messages at debug level and exceptions, with their stack trace, at error level.
 */
package com.store.payment;

import android.util.Log;

/**
 * The payment client's log, under one tag.
 */
final class Logger {

    private static final String TAG = "Payment";

    static void log(String message) {
        Log.d(TAG, message);
    }

    static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }

}
