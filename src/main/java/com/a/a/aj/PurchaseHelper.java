/*
 * Adds a purchase to a new store built from the context and saves it, one caller at a time.
 */
package com.a.a.aj;

import android.content.Context;

public class PurchaseHelper {
    public synchronized static void recordPurchase(Context context, PurchaseInfo pi) {
        PurchaseStore store = new PurchaseStore(context);
        store.add(pi);
        store.save();
    }
}
