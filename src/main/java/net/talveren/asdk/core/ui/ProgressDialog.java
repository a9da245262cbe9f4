/*
 * Wraps the platform progress dialog so that title, message and whether the Back key cancels it
 * are set in one init call.
 */
package net.talveren.asdk.core.ui;

import android.content.Context;

/**
 * A spinning wait dialog.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public void init(CharSequence title, CharSequence message, boolean cancelable) {
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
    }
}
