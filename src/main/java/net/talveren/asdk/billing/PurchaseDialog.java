/*
 * Shows the coin shop in a web view popup and turns the shop page's app-scheme links into native
 * actions. shouldOverrideUrlLoading passes every URL first to handlePurchaseRequest, then to
 * handleHistoryLaunch, then to the base client. A purchase link goes through checks in a fixed
 * order: a valid caller user ID, billing support, a confirmation when an order is still sending or
 * in connection error, and a server user-status request whose callback finally starts the purchase
 * through GreeBilling. The performance markers "deposit_start" and "deposit_end" are recorded on
 * the flow data created in the constructor.
 */
package net.talveren.asdk.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import net.talveren.asdk.api.Request;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.analytics.performance.PerformanceIndexMap;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.util.Scheme;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.apache.http.HeaderIterator;

public class PurchaseDialog extends WebViewPopupDialog {

    private static final String TAG = PurchaseDialog.class.getSimpleName();

    public static final int OPENED = 0;
    public static final int CLOSED = 1;

    private PurchaseActivity mActivity;
    private GreeWebView mWebView;
    private PurchaseDialogWebViewClient mWebViewClient;

    public PurchaseDialog(PurchaseActivity activity) {
        super(activity);
        // Performance record for the IAB deposit flow; handlePurchaseRequest and onPageFinished
        // add markers to it.
        mPerformData = mManager.createData(PerformanceIndexMap.PerformanceFlowIndex.PAYMENT_DEPOSIT_IAB);
        mActivity = activity;
        mWebView = getWebView();
        switchDismissButton(true);
    }

    @Override
    protected void createWebViewClient() {
        mWebViewClient = new PurchaseDialogWebViewClient(getContext());
    }

    @Override
    protected int getClosedEvent() {
        return CLOSED;
    }

    @Override
    protected String getEndPoint() {
        // The app ID is appended with "&", so it extends the query string of the coin shop URL.
        return BillingUrl.getCoinShopUrl() + "&src_app_id=" + CallerInfo.getAppId();
    }

    @Override
    protected int getOpenedEvent() {
        return OPENED;
    }

    @Override
    protected PopupDialogWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void loadUrl(final String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key first walks back through the web view's history and dismisses the dialog
        // only when there is no earlier page; both cases consume the key, while other keys go to
        // the base class.
        boolean ret = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            ret = super.onKeyUp(keyCode, event);
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            dismiss();
            ret = true;
        }
        return ret;
    }

    private class PurchaseDialogWebViewClient extends PopupDialogWebViewClient {

        public PurchaseDialogWebViewClient(Context context) {
            super(context);
        }

        /**
         * Matches URLs that start with the app scheme and end with the deposit-history host, and
         * dismisses the popup before starting the history activity. Returns true only on a match,
         * which stops the web view from loading the URL.
         */
        private boolean handleHistoryLaunch(String url) {
            boolean available = false;
            if (url.startsWith(Scheme.getAppScheme()) &&
                    url.endsWith(Scheme.getWalletDepositHistoryHost())) {
                available = true;
                dismiss();
                PurchaseHistoryActivity.launch(mActivity);
            }
            return available;
        }

        private boolean handlePurchaseRequest(String url) {
            boolean available = false;
            // Any URL with this prefix is claimed and kept from loading, even one without a
            // product_id, which then leads to nothing further.
            if (url.startsWith(Scheme.getAppScheme() + "://purchase")) {
                available = true;
                mManager.recordData(mPerformData, "deposit_start");
                // product_id comes from the URL's query string and is final so the callbacks and
                // button listeners below can use it.
                final String productId = Uri
                        .parse(url).getQueryParameter("product_id");
                if (productId != null) {
                    // Check that the caller's user ID is valid.
                    if (!CallerInfo.isValidUserId()) {
                        // Confirming this alert only calls BillingSetupActivity.relogin.
                        mActivity.showAlertDialog(
                                android.R.drawable.ic_dialog_alert,
                                RR.string("gree_alert_error_title"),
                                RR.string("gree_check_user_id_failed_message"),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BillingSetupActivity.relogin(mActivity);
                                    }
                                }
                        );
                    } else {
                        // Check billing is supported.
                        if (!mActivity.getGreeBilling().checkBillingSupported()) {
                            mActivity.showBillingUnsupportedAlertDialog();
                        } else {
                            // The callback runs after the network reply, so both branches first
                            // check isShowing and do nothing if the popup was closed in the
                            // meantime.
                            OnResponseCallback<String> userStatusCallback = new OnResponseCallback<String>() {

                                @Override
                                public void onFailure(int statusCode, HeaderIterator headers, String responseText) {
                                    if (isShowing()) {
                                        mActivity.showAlertDialog(
                                                android.R.drawable.ic_dialog_alert,
                                                RR.string("gree_alert_error_title"),
                                                RR.string("gree_alert_connection_error_message"),
                                                null);
                                    }
                                }

                                @Override
                                public void onSuccess(int statusCode, HeaderIterator headers, String responseText) {
                                    if (isShowing()) {
                                        // Check whether the user can purchase the
                                        // product.
                                        Gson gson = new Gson();
                                        UserStatus userStatus = null;
                                        // A response that is not valid JSON leaves userStatus
                                        // null, and the purchase then stops without any alert.
                                        try {
                                            userStatus = gson.fromJson(responseText, UserStatus.class);
                                        } catch (JsonSyntaxException e) {
                                            GLog.printStackTrace(TAG, e);
                                        }
                                        if (userStatus != null) {
                                            int userStatusValue = 0;
                                            try {
                                                // user_status arrives as text. An unparseable value
                                                // ends the flow silently, a negative value shows the
                                                // server's message and blocks the purchase, and zero
                                                // or more proceeds to requestPurchase.
                                                userStatusValue = Integer.parseInt(userStatus.entry.user_status);
                                            } catch (NumberFormatException e) {
                                                GLog.printStackTrace(TAG, e);
                                                return;
                                            }
                                            if (userStatusValue < 0) {
                                                String message = null;
                                                // Example: title "Limit" and message "Try later"
                                                // give "Limit\nTry later"; an empty or null title
                                                // shows only the message.
                                                if (TextUtils.isEmpty(userStatus.entry.title)) {
                                                    message = userStatus.entry.message;
                                                } else {
                                                    message = userStatus.entry.title + "\n" + userStatus.entry.message;
                                                }
                                                mActivity.showAlertDialog(
                                                        android.R.drawable.ic_dialog_alert,
                                                        RR.string("gree_alert_error_title"),
                                                        message,
                                                        null);
                                            } else {
                                                requestPurchase(productId);
                                            }
                                        }
                                    }
                                }
                            };

                            // When an order is still pending, the positive button opens the
                            // purchase history and drops this purchase, and the negative button
                            // continues with the user-status check.
                            if (isRemainingUncompletedOrder()) {
                                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle(mActivity.getString(RR.string("gree_confirm_sequential_purchase_title")))
                                        .setMessage(mActivity.getString(RR.string("gree_confirm_sequential_purchase_message")))
                                        .setPositiveButton(
                                                mActivity
                                                        .getString(RR
                                                                .string("gree_button_confirm_sequential_purchase_history")),
                                                new OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        PurchaseHistoryActivity.launch(mActivity);
                                                    }
                                                })
                                        .setNegativeButton(
                                                mActivity.getString(RR.string("gree_button_confirm_sequential_purchase")),
                                                new OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // This is the same check that runs when no order is
                                                        // pending, so the purchase still needs a
                                                        // non-negative user status.
                                                        requestUserStatus(productId, userStatusCallback);
                                                    }

                                                })
                                        .create();
                                dialog.show();
                            } else {
                                requestUserStatus(productId, userStatusCallback);
                            }
                        }
                    }
                }
            }
            return available;
        }

        /**
         * Opens its own database instance for one query and closes it at once, so no connection
         * stays open while the popup is shown.
         */
        private boolean isRemainingUncompletedOrder() {
            boolean isRemainingUncompletedOrder = false;
            PurchaseDatabase db = new PurchaseDatabase(mActivity);
            isRemainingUncompletedOrder = db.hasUncompletedOrder();
            db.close();
            return isRemainingUncompletedOrder;
        }

        private void requestPurchase(String productId) {
            // A false result from GreeBilling.requestPurchase is reported to the user as a market
            // connection error.
            if (!mActivity.getGreeBilling().requestPurchase(productId)) {
                mActivity.showAlertDialog(
                        android.R.drawable.ic_dialog_alert,
                        RR.string("gree_alert_error_title"),
                        RR.string("gree_cannot_connect_market_message"),
                        null);
                GLog.w(TAG, "REQUEST_PURCHASE failed.");
            }
        }

        private void requestUserStatus(String productId, OnResponseCallback<String> callback) {
            // The TreeMap keeps the parameters sorted by key, and purchaseDate is the device's
            // current local time as 14 digits in yyyyMMddHHmmss.
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            params.put("purchaseDate", dateFormat.format(new Date()));
            params.put("productId", productId);
            params.put("appVersion", Core.getAppVersion());
            params.put("verifyType", "P001");
            final Request request = new Request();
            request.oauthGree("/userstatus/@me/@self", "get", params, null,
                    false, true, callback);
        }

        @Override
        protected void onDialogClose(String url) {

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // A finished page whose URL contains "act=google_iab_ok" marks the end of the deposit
            // flow.
            if (url.contains("act=google_iab_ok")) {
                mManager.recordData(mPerformData, "deposit_end");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // || short-circuits, so a purchase URL is never tested as a history URL, and the base
            // client sees only URLs that neither handler claimed.
            return handlePurchaseRequest(url) || handleHistoryLaunch(url) || super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Gson targets for the user-status response: a JSON object with an "entry" object whose
         * keys match the UserStatusEntry field names; user_status holds a number as text and is
         * parsed in onSuccess.
         */
        private class UserStatus {
            public UserStatusEntry entry;
        }

        private class UserStatusEntry {
            public String user_status;
            public String user_id;
            public String message;
            public String title;
            public String cause;
        }
    }
}
