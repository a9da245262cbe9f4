/*
 * Shows the purchase history popup, waiting behind a progress dialog until BillingResource reports
 * that its resources are ready. The activity registers as a ProductList listener in setup and
 * unregisters in onDestroy. On each update it fills in empty product names in the purchase
 * database and reloads the history page. Dismissing the history popup finishes the activity.
 */
package net.talveren.asdk.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.talveren.asdk.core.ui.ProgressDialog;

public class PurchaseHistoryActivity extends AbstractAuthorizeActivity implements ProductList.UpdateListener {

    private static final String KEY_IS_INSIDE_CALL = "isInsideCall";

    private static final int PURCHASE_HISTORY_DIALOG_ID = 1;

    private ProgressDialog mProgressDialog;
    private PurchaseHistoryDialog mHistoryDialog;


    /**
     * The extra marks a launch from inside the SDK, which makes setup skip caller initialization
     * and GreeBilling creation.
     */
    static void launch(Context context) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_INSIDE_CALL, true);
        context.startActivity(new Intent().setClass(context, PurchaseHistoryActivity.class)
                .putExtras(args));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PURCHASE_HISTORY_DIALOG_ID:
                mHistoryDialog = new PurchaseHistoryDialog(this);
                mHistoryDialog.setTitleType(2);
                mHistoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                return mHistoryDialog;
        }
        // Any other id returns whatever history dialog already exists, which may be null.
        return mHistoryDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProductList.removeListener(this);
    }

    /**
     * The database work runs on the calling thread, while the page reload is posted to the UI
     * thread. mHistoryDialog stays null until the dialog is created, so an earlier update only
     * changes the database.
     */
    public void onUpdate() {
        PurchaseDatabase db = new PurchaseDatabase(this);
        db.updateProductNames();
        db.close();

        if (mHistoryDialog != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mHistoryDialog.reloadHistoryPage();
                }
            });
        }
    }

    @Override
    protected boolean setup() {
        boolean isInsideCall = getIntent().getBooleanExtra(KEY_IS_INSIDE_CALL, false);
        if (!isInsideCall) {
            // A launch from outside must carry caller info in its intent; without it, an error
            // dialog finishes the activity and setup reports failure.
            if (!CallerInfo.initialize(getIntent())) {
                CallerInfo.showIntentError(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return false;
            }
            mGreeBilling = new GreeBilling(this);
        }

        ProductList.addListener(this);
        return true;
    }

    @Override
    protected void start() {
        if (BillingResource.getInstance().isReady()) {
            showDialog(PURCHASE_HISTORY_DIALOG_ID);
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.init(null, null, true);
            mProgressDialog.show();
            BillingResource.getInstance().addResourceDownloadListener(new BillingResource.ResourceDownloadListener() {
                public void onComplete() {
                    // The listener removes itself so that it fires only once.
                    BillingResource.getInstance().removeResourceDownloadListener(this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            showDialog(PURCHASE_HISTORY_DIALOG_ID);
                        }
                    });
                }
            });
        }
    }
}
