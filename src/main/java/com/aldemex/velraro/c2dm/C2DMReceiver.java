/*
 * Broadcast receiver for C2DM push intents. Each broadcast rebuilds the device info, PurchaseStore
 * and notification manager, then dispatches on the action. Registration intents save the new ID to
 * settings and send it to the server. Message intents bump a stored counter and either toast the
 * tapjoyPayment message or post a status-bar notification carrying that count.
 */
package com.aldemex.velraro.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.a.a.storage.AndroidDeviceInfo;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

public class C2DMReceiver extends BroadcastReceiver implements GameData {
    String logTag = "C2DM Receiver";
    /**
     * Static and replaced at the start of every onReceive, so the handler methods rely on
     * onReceive having run first.
     */
    private static PurchaseStore purchaseStore;
    /**
     * Null until onReceive sets it; showNotification uses it.
     */
    private NotificationManager notificationManager = null;

    public void handleRegistration(Context context, Intent intent) {
        String registrationID = intent.getStringExtra("registration_id");
        Log.w("C2DM", "registration_id: " + registrationID);
        String error = intent.getStringExtra("error");
        String removed = intent.getStringExtra("unregistered");

        // An error extra wins over both unregistration and a registration ID; the ID is used only
        // when both other extras are absent.
        if (error != null) {
            Log.e(logTag, error);
        } else if (removed != null) {
            // unregistration: nothing to do
        } else if (registrationID != null) {
            Log.i(logTag, "C2DM Registration ID received! = " + registrationID);
            // The ID is saved to the settings first, then sent to the game server.
            purchaseStore.getPrefs().getSettings().putString("c2dm_id", registrationID);
            purchaseStore.sendIdRequest(registrationID);
        }
    }

    public void showNotification(Context context, Intent intent, int notificationsCount) {
        Notification notification = new Notification(R.drawable.ic_launcher, "Paper Zombie", System.currentTimeMillis());
        Intent appActivity = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appActivity, 0);
        notification.setLatestEventInfo(context, intent.getStringExtra("title"),
                intent.getStringExtra("message"), pendingIntent);
        notification.number = notificationsCount;
        // Alternating off/on durations: wait 500 ms, vibrate 200, pause 200, vibrate 500.
        notification.vibrate = new long[]{500, 200, 200, 500};
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With a fixed ID, each new notification replaces the previous one instead of stacking.
        notificationManager.notify(1338, notification);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, String.format((context.getString(R.string.wonZcash)), message), Toast.LENGTH_LONG).show();
    }

    public void handleMessage(Context context, Intent intent) {
        // The counter is incremented for every message, including toast-only ones, before it is
        // read for the badge.
        purchaseStore.incrementNotificationCount();
        int notificationsCount = purchaseStore.getNotificationCount();
        Log.w("C2DM", "nueva notificaci\u221a\u2265n");
        String title = intent.getStringExtra("title");
        Log.w("C2DM", "titulo: " + title);
        // Only the exact title tapjoyPayment shows its message as a toast; any other title posts a
        // notification.
        if (title.equals("tapjoyPayment")){
            Log.w("C2DM", "notificaci\u221a\u2265n de tapjoy");
            showToast(context, intent.getStringExtra("message"));
        } else {
            Log.w("C2DM", "notificaci\u221a\u2265n de alerta");
            showNotification(context, intent, notificationsCount);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(logTag, "Message Received!");
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(context, "PZOMBIE");
        purchaseStore = PurchaseStore.initialize(deviceInfo, context.getString(R.string.server_endpoint));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action = intent.getAction();

        // Only these two actions are handled; any other broadcast still runs the setup above and
        // then does nothing.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }
}
