/*
 * Shows the purchase ledger in a web view popup by building an HTML table from PurchaseDatabase
 * and loading it as a data URL. getEndPoint queries the ledger afresh each time, so
 * reloadHistoryPage also shows orders stored since the page opened. It reports the same opened and
 * closed events as PurchaseDialog.
 */
package net.talveren.asdk.billing;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import java.text.DateFormat;
import java.util.Date;

import net.talveren.asdk.core.ui.WebViewPopupDialog;

/**
 * The purchase history: a page of the orders in the purchase ledger, newest first.
 */
public class PurchaseHistoryDialog extends WebViewPopupDialog {

    private PopupDialogWebViewClient mWebViewClient;

    public PurchaseHistoryDialog(Context context) {
        super(context);
        switchDismissButton(true);
    }

    @Override
    protected void createWebViewClient() {
        mWebViewClient = new PopupDialogWebViewClient(getContext()) {
            @Override
            protected void onDialogClose(String url) {
            }
        };
    }

    @Override
    protected PopupDialogWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    /**
     * The page as a data URL: one row per order with its product name (or id), state and time.
     */
    @Override
    protected String getEndPoint() {
        StringBuilder page = new StringBuilder("<html><body><table>");
        PurchaseDatabase db = new PurchaseDatabase(getContext());
        Cursor orders = db.queryAllOrderHistoryItemOrderByTimeStamp();
        // A null cursor gives a page with an empty table.
        if (orders != null) {
            while (orders.moveToNext()) {
                // An order with no stored name shows its product id instead.
                String name = orders.getString(PurchaseDatabase.PRODUCT_NAME_INDEX);
                // Names and states are escaped so their text cannot break the markup; the time is
                // read as milliseconds since the epoch and shown in the device's locale and time
                // zone.
                page.append("<tr><td>")
                        .append(Html.escapeHtml(name != null ? name : orders.getString(PurchaseDatabase.PRODUCT_ID_INDEX)))
                        .append("</td><td>").append(Html.escapeHtml(orders.getString(PurchaseDatabase.STATE_INDEX)))
                        .append("</td><td>").append(DateFormat.getDateTimeInstance()
                                .format(new Date(orders.getLong(PurchaseDatabase.PURCHASE_TIME_INDEX))))
                        .append("</td></tr>");
            }
            orders.close();
        }
        // The cursor has been closed above, so the database can be closed here.
        db.close();
        // Encoded so characters such as "#" and "%" in the page survive inside the URL.
        return "data:text/html;charset=utf-8," + Uri.encode(page.append("</table></body></html>").toString());
    }

    public void reloadHistoryPage() {
        getWebView().loadUrl(getEndPoint());
    }

    @Override
    protected int getOpenedEvent() {
        return PurchaseDialog.OPENED;
    }

    @Override
    protected int getClosedEvent() {
        return PurchaseDialog.CLOSED;
    }
}
