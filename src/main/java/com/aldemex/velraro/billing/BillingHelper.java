/*
 * Sends billing requests to MarketBillingService through a Manager, which also serves as the
 * service's listener, and passes each answer on to every observer in the shared static list.
 * Orders come back as JSON and are parsed and recorded with PurchaseHelper before any observer
 * hears of them, so observers only see a purchase state after it has been stored. Order JSON that
 * fails to parse is logged and dropped without notifying anyone.
 */
package com.aldemex.velraro.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.a.a.aj.PurchaseHelper;
import com.a.a.aj.PurchaseInfo;
import com.android.vending.billing.MarketBillingService;
import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to the market's in-app billing service and hands its answers to every registered
 * observer. Each order the market reports is recorded with PurchaseHelper before the observers
 * hear of it.
 */
public class BillingHelper {

	/**
	 * Provided by the activity that uses billing, for as long as it runs.
	 */
	public interface Configuration {
	}

	/**
	 * Iteration walks a snapshot, so an observer may unregister itself during a callback without a
	 * ConcurrentModificationException; addIfAbsent keeps one entry per observer, so registering
	 * twice still yields one call per event.
	 */
	private static final CopyOnWriteArrayList<BillingObserver> observers = new CopyOnWriteArrayList<BillingObserver>();
	private static Configuration configuration = null;

	public static Manager getManager(Context context) {
		return new Manager(context);
	}

	public static void registerObserver(BillingObserver observer) {
		observers.addIfAbsent(observer);
	}

	public static void unregisterObserver(BillingObserver observer) {
		observers.remove(observer);
	}

	public static void setConfiguration(Configuration config) {
		configuration = config;
	}

	/**
	 * Opens the market's checkout for a purchase; fillIn may be null.
	 */
	public static void startPurchaseIntent(Activity activity, PendingIntent intent, Intent fillIn) {
		try {
			intent.send(activity, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			Log.e("BillingHelper", "checkout cancelled", e);
		}
	}

	/**
	 * Billing requests made for one context.
	 */
	public static class Manager implements MarketBillingService.Listener {

		private final Context context;

		Manager(Context context) {
			this.context = context;
		}

		public void checkBillingSupported() {
			// The support check runs once and the same answer reaches every observer.
			boolean supported = MarketBillingService.checkBillingSupported(context);
			for (BillingObserver o : observers) {
				o.onBillingStatusChanged(supported);
			}
		}

		public void requestPurchase(String productId) {
			MarketBillingService.requestPurchase(context, productId, this);
		}

		public void restoreTransactions() {
			MarketBillingService.restoreTransactions(context, this);
		}

		/**
		 * responseCode is used as an ordinal of BillingResponse.Code, so it must lie between 0 and
		 * the number of codes minus one, or values() throws ArrayIndexOutOfBoundsException.
		 */
		public void onResponse(String productId, int responseCode) {
			for (BillingObserver o : observers) {
				o.onRequestResponse(productId, BillingResponse.Code.values()[responseCode]);
			}
		}

		public void onPurchaseIntent(String productId, PendingIntent checkout) {
			for (BillingObserver o : observers) {
				o.onPurchaseIntent(productId, checkout);
			}
		}

		public void onOrder(String orderJson) {
			PurchaseInfo info;
			try {
				info = PurchaseInfo.fromBundle(new Bundle2(orderJson));
			} catch (WrapException e) {
				Log.e("BillingHelper", "bad order: " + orderJson, e);
				return;
			}
			PurchaseHelper.recordPurchase(context, info);
			for (BillingObserver o : observers) {
				o.onPurchaseStateChanged(info.productId, info.purchaseState);
			}
		}

		public void onRestored() {
			for (BillingObserver o : observers) {
				o.onRestoreCompleted();
			}
		}
	}

}
