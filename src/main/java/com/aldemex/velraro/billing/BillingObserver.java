/*
 * Callbacks the market's billing code makes: whether billing is supported, a product's pending
 * intent to launch, its new purchase state, a request's response and the end of a restore.
 */
package com.aldemex.velraro.billing;

import android.app.PendingIntent;

import com.a.a.aj.PurchaseInfo.PurchaseState;

/**
 * Gets the market's billing events once registered with BillingHelper.registerObserver.
 */
public interface BillingObserver {

	void onBillingStatusChanged(boolean supported);

	void onPurchaseIntent(String productId, PendingIntent purchaseIntent);

	void onPurchaseStateChanged(String productId, PurchaseState state);

	void onRequestResponse(String productId, BillingResponse.Code response);

	void onRestoreCompleted();

}
