/*
 * Keeps an ordered list of purchase records under the "orders" key of the "purchases" preferences
 * file. The constructor loads the stored JSON array, add appends one record to the in-memory copy,
 * and save writes the whole array back. Changes made by add are lost unless save follows.
 */
package com.a.a.aj;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases the market reported on this device, oldest first, kept in the app's private
 * preferences as a JSON list of orders in the market's form. add changes only this copy; save
 * writes it.
 */
public class PurchaseStore {
    private final SharedPreferences preferences;
    /**
     * The in-memory copy of the stored array. add appends and nothing removes, so the same order
     * added twice is stored twice.
     */
    private JSONArray orders;

    public PurchaseStore(Context context) {
        preferences = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", an empty list. Unreadable JSON also starts an empty
            // list, which the next save writes over the stored text.
            orders = new JSONArray(preferences.getString("orders", "[]"));
        } catch (JSONException e) {
            orders = new JSONArray();
        }
    }

    public void add(PurchaseInfo pi) {
        try {
            // purchaseState is stored as its ordinal, so reordering the PurchaseState constants
            // changes how saved records read back.
            orders.put(new JSONObject().put("orderId", pi.orderId).put("productId", pi.productId)
                    .put("packageName", pi.packageName).put("purchaseState", pi.purchaseState.ordinal())
                    .put("notificationId", pi.notificationId).put("purchaseTime", pi.purchaseTime)
                    .put("developerPayload", pi.developerPayload));
        } catch (JSONException e) {
            // The JSONException from put is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public void save() {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        preferences.edit().putString("orders", orders.toString()).commit();
    }
}
