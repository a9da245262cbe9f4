/*
 * The receiver is registered with the filter from getIntentFilter, and the listener set here hears
 * the pin that was read.
 */
package net.talveren.asdk.core.auth;

import android.content.IntentFilter;

/**
 * Reads the pin from an incoming SMS; registered at run time with its own filter.
 */
public interface ISmsReceiver {
    IntentFilter getIntentFilter();

    void setListener(SmsReceiver.SmsListener listener);
}
