/*
 * Exercises the billing screens against the SdkServer: a purchase link in PurchaseDialog's web
 * view, the history screen, and PurchaseDatabase lookups. Orders are written after the server
 * answers, so tests poll countOrders. countOrders opens and closes its own database and cursor on
 * each call, so no handle stays open between polls or while a test opens its own.
 */
package net.talveren.asdk.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import net.talveren.asdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends SdkTestSupport {

    private int countOrders() {
        PurchaseDatabase db = new PurchaseDatabase(app);
        Cursor orders = db.queryAllOrderHistoryItem();
        int count = orders.getCount();
        orders.close();
        db.close();
        return count;
    }

    /**
     * A purchase link passes the user-status check and reaches the market, which answers unpaid;
     * with an order still sending, the next link asks first and can open the history.
     */
    @Test
    public void coinShopPurchaseIsCheckedAndRecorded() throws Exception {
        String user = server.newUser(true);
        signIn(user);
        server.addProduct("coins100", "100 coins");
        // The app id extra is what appears as src_app_id in the coin shop URL asserted below.
        Intent intent = new Intent().putExtra(CallerInfo.EXTRA_APP_ID, "game").putExtra(CallerInfo.EXTRA_USER_ID, user);
        Activity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        PurchaseDialog dialog = (PurchaseDialog) ShadowDialog.getLatestDialog();
        WebView webView = dialog.getWebView();
        assertEquals(BillingUrl.getCoinShopUrl() + "&src_app_id=game", shadowOf(webView).getLastLoadedUrl());

        // true means the web view does not load the purchase link itself; the SDK handles it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "velraro://purchase?product_id=coins100"));
        // The order row is written only after the market answers, so the count is polled rather
        // than read once.
        await(() -> countOrders() == 1);
        PurchaseDatabase db = new PurchaseDatabase(app);
        Cursor order = db.queryAllOrderHistoryItem();
        order.moveToFirst();
        assertEquals("coins100", order.getString(PurchaseDatabase.PRODUCT_ID_INDEX));
        assertEquals("Canceled", order.getString(PurchaseDatabase.STATE_INDEX));
        order.close();

        // A pending order in the Sending state is what makes the next link ask before buying.
        db.insertOrder("pending", "coins100", null, "Sending", 1L, -1);
        db.close();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "velraro://purchase?product_id=coins100");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Unfinished purchase", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(PurchaseHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One order from the first link plus the one inserted above gives 2, so answering the
        // prompt added no order.
        assertEquals(2, countOrders());
    }

    /** The history screen waits for the product list, then lists the orders by product name. */
    @Test
    public void historyShowsOrdersWithProductNames() throws Exception {
        server.addProduct("coins200", "200 coins");
        PurchaseDatabase db = new PurchaseDatabase(app);
        db.insertOrder("o1", "coins200", null, "Purchased", 1L, db.insertJSON("{}", null));
        db.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseHistoryActivity.launch(activity);
        // Robolectric records the intent launch starts instead of starting it, so the history
        // activity is built from that intent here.
        Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        await(() -> ShadowDialog.getLatestDialog() instanceof PurchaseHistoryDialog);
        PurchaseHistoryDialog history = (PurchaseHistoryDialog) ShadowDialog.getLatestDialog();
        // The URL is decoded because the product name and state are encoded in it; finding "200
        // coins" shows the id coins200 was matched to its name from the server's product list.
        await(() -> Uri.decode(shadowOf(history.getWebView()).getLastLoadedUrl()).contains("200 coins"));
        assertTrue(Uri.decode(shadowOf(history.getWebView()).getLastLoadedUrl()).contains("Purchased"));
    }

    /** An unknown order id gives no row instead of throwing. */
    @Test
    public void unknownOrderHasNoJsonRow() {
        PurchaseDatabase db = new PurchaseDatabase(app);
        assertNull(db.queryJSONRow("no-such-order"));
        db.close();
    }
}
