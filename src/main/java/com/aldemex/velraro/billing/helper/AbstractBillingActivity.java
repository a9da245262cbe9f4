/*
 * Base activity that routes billing callbacks into three abstract hooks for subclasses. On create
 * it builds a listener that forwards purchase state, request responses and billing status to those
 * hooks. It registers that listener and itself as configuration with BillingHelper, checks billing
 * support, and restores transactions only while the restored flag in default preferences is unset.
 * On destroy it unregisters the same listener and clears the configuration.
 */
package com.aldemex.velraro.billing.helper;

import android.app.Activity;
import android.os.Bundle;

import com.a.a.aj.PurchaseInfo.PurchaseState;
import com.game.engine.common.GameData;
import com.aldemex.velraro.billing.BillingHelper;
import com.aldemex.velraro.billing.BillingResponse;

public abstract class AbstractBillingActivity extends Activity implements GameData, BillingHelper.Configuration {
	
	protected BillingActivityListener billingHelper;
	
	public BillingHelper.Manager getBillingManager(){
		return BillingHelper.getManager(this);
	}
	
	public abstract void onPurchaseResult(String s, PurchaseState state);
	public abstract void onBillingEvent(String s, BillingResponse.Code evt);
	public abstract void onTransactionsRestored(boolean b);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new BillingActivityListener(this){
			@Override
			public void onPurchaseStateChanged(String s, PurchaseState state) {
				onPurchaseResult(s, state);
			}
			
			@Override
			public void onRequestResponse(String s, BillingResponse.Code evt) {
				onBillingEvent(s, evt);
			}
			
			@Override
			public void onBillingStatusChanged(boolean b) {
				onTransactionsRestored(b);
			}
		};
		// Both the observer and the configuration are set before any manager call below.
		BillingHelper.registerObserver(billingHelper);
		BillingHelper.setConfiguration(this);
		getBillingManager().checkBillingSupported();
		// Only the listener's onRestoreCompleted sets this flag, so a restore is requested on
		// every create until one completes.
		if (!billingHelper.isTransactionsRestored()) {
			getBillingManager().restoreTransactions();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BillingHelper.unregisterObserver(billingHelper);
		BillingHelper.setConfiguration((BillingHelper.Configuration) null);
	}
	
}
