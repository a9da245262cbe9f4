/*
 * Opens the coin shop dialog after checking the intent that started the activity. setup reads the
 * caller info and creates the GreeBilling that the dialog later fetches through getGreeBilling.
 * start shows the PurchaseDialog, and closing that dialog ends the activity, while the alert
 * helpers let the shop show errors over it.
 */
package net.talveren.asdk.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.talveren.asdk.core.RR;

/**
 * The coin shop, started by an app with its caller info (see CallerInfo). It closes with its
 * dialog.
 */
public class PurchaseActivity extends AbstractAuthorizeActivity {

    @Override
    protected boolean setup() {
        // A missing app or user id shows the error dialog, whose OK button ends the activity.
        if (!CallerInfo.initialize(getIntent())) {
            CallerInfo.showIntentError(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // False keeps start from running, so no shop opens behind the error.
            return false;
        }
        mGreeBilling = new GreeBilling(this);
        return true;
    }

    @Override
    protected void start() {
        PurchaseDialog dialog = new PurchaseDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    public GreeBilling getGreeBilling() {
        return mGreeBilling;
    }

    public void showAlertDialog(int icon, int title, int message, DialogInterface.OnClickListener listener) {
        // message is a string resource id, looked up here.
        showAlertDialog(icon, title, getString(message), listener);
    }

    public void showAlertDialog(int icon, int title, String message, DialogInterface.OnClickListener listener) {
        // A null listener leaves OK only closing the alert.
        new AlertDialog.Builder(this).setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public void showBillingUnsupportedAlertDialog() {
        showAlertDialog(android.R.drawable.ic_dialog_alert, RR.string("gree_alert_error_title"),
                RR.string("gree_billing_unsupported_message"), null);
    }
}
