package net.talveren.asdk.billing;

import android.app.Activity;

import java.util.UUID;

import net.talveren.asdk.core.RR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market's in-app billing service that the SDK's GreeBilling reaches; there is
 * no market here. Billing counts as supported. Every purchase request is answered unpaid (order
 * state 1, cancelled) unless a test's own call to answerPurchased(true) says otherwise (state 0,
 * purchased). The answer goes into the purchase ledger as the market would have sent it: the
 * order JSON (orderId, productId, packageName, purchaseTime, purchaseState) with no signature, and
 * the order row.
 */
public class GreeBilling {

    private static boolean sAnswerPurchased = false;

    private final Activity mActivity;

    public GreeBilling(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only.
     */
    public static void answerPurchased(boolean purchased) {
        sAnswerPurchased = purchased;
    }

    public boolean checkBillingSupported() {
        return true;
    }

    public boolean requestPurchase(String productId) {
        String orderId = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        int purchaseState = sAnswerPurchased ? 0 : 1;
        JSONObject order = new JSONObject();
        try {
            order.put("orderId", orderId).put("productId", productId).put("packageName", mActivity.getPackageName())
                    .put("purchaseTime", time).put("purchaseState", purchaseState);
        } catch (JSONException e) {
            return false;
        }
        PurchaseDatabase db = new PurchaseDatabase(mActivity);
        long jsonId = db.insertJSON(order.toString(), null);
        db.insertOrder(orderId, productId, ProductList.getName(productId), mActivity.getString(RR.string(
                purchaseState == 0 ? "gree_order_state_purchased" : "gree_order_state_canceled")), time, jsonId);
        db.close();
        return true;
    }
}
