/*
 * Observer base that records, in the activity's default shared preferences, a boolean showing that
 * a transaction restore finished, and reads it back through isTransactionsRestored. It also
 * launches purchase pending intents through BillingHelper on the held activity, leaving the other
 * observer callbacks to subclasses.
 */
package com.aldemex.velraro.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldemex.velraro.billing.BillingHelper;
import com.aldemex.velraro.billing.BillingObserver;

public abstract class BillingActivityListener implements BillingObserver {

	protected Activity activity;

	public BillingActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onRestoreCompleted() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor edit = preferences.edit();
		// isTransactionsRestored reads the same key; nothing here sets it back to false.
		edit.putBoolean("net.robotmedia.billing.transactionsRestored", true);
		edit.commit();
	}

	@Override
	public void onPurchaseIntent(String notificationId, PendingIntent intent) {
		BillingHelper.startPurchaseIntent(activity, intent, null);
	}

	public boolean isTransactionsRestored() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		return preferences.getBoolean("net.robotmedia.billing.transactionsRestored", false);
	}

}
