package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market app's in-app billing service, which is not on this device. Billing
 * counts as supported. A purchase request is accepted (response 0) and handed back with the
 * PendingIntent of its checkout. Once that checkout is sent, the market answers on the main looper:
 * unpaid (response 1, buyer cancelled; order purchaseState 1, cancelled) unless a test's own call
 * to answerPurchased(true) says otherwise (response 0; purchaseState 0, purchased). The order comes
 * in the market's JSON (orderId, productId, packageName, purchaseTime, purchaseState), unsigned.
 * Restoring transactions gives back no orders: coin packs are unmanaged items, which the market
 * does not restore.
 */
public class MarketBillingService {

    /** Where the market's answers go. */
    public interface Listener {
        void onResponse(String productId, int responseCode);

        void onPurchaseIntent(String productId, PendingIntent checkout);

        void onOrder(String orderJson);

        void onRestored();
    }

    private static boolean sAnswerPurchased = false;

    /**
     * For tests only.
     */
    public static void answerPurchased(boolean purchased) {
        sAnswerPurchased = purchased;
    }

    public static boolean checkBillingSupported(Context context) {
        return true;
    }

    public static void requestPurchase(Context context, final String productId, final Listener listener) {
        final Context app = context.getApplicationContext();
        final String orderId = UUID.randomUUID().toString();
        String checkout = "com.android.vending.billing.CHECKOUT." + orderId;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                int state = sAnswerPurchased ? 0 : 1;
                listener.onResponse(productId, state);
                try {
                    listener.onOrder(new JSONObject().put("orderId", orderId).put("productId", productId)
                            .put("packageName", app.getPackageName()).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", state).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter(checkout));
        listener.onResponse(productId, 0);
        listener.onPurchaseIntent(productId, PendingIntent.getBroadcast(app, 0, new Intent(checkout), 0));
    }

    public static void restoreTransactions(Context context, Listener listener) {
        listener.onRestored();
    }
}
