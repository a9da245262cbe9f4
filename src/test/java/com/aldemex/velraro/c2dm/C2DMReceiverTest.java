/*
 * Sends push broadcasts to the receiver declared in the manifest, with the category that receiver
 * filters on, and checks what each kind of push does. A registration hands its id to a local
 * GameServer and keeps it in the settings. A message with a title and text becomes a notification
 * that opens MainActivity, while one with the payment title used below becomes a toast. Each
 * received message raises the store's notification count. The save data is forgotten first and the
 * server's endpoint is written into the cache, so the receiver talks to the local server.
 */
package com.aldemex.velraro.c2dm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.a.a.net.GameServer;
import com.a.a.storage.AndroidDeviceInfo;
import com.aldemex.velraro.MainActivity;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SaveFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. Idling the main looper lets the receiver finish before the caller asserts.
     */
    private void push(String action, String... extras) {
        Intent intent = new Intent(action).addCategory("com.aldemex.velraro");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** The manifest's receiver registers the push id with the game server, then shows messages, counting them. */
    @Test
    public void pushIdIsSentAndMessagesAreShownAndCounted() throws Exception {
        server = new GameServer();
        // a fresh start of the program, its saved endpoint pointing at the running server
        SaveFixture.forget();
        // The endpoint is written under WB_COMM_ENDPOINT in the cache of a fresh
        // AndroidDeviceInfo; the registration below reaches this server.
        new AndroidDeviceInfo(app, "PZOMBIE").getCache().putString("WB_COMM_ENDPOINT", server.getEndpoint());

        push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-42");
        // The server keeps requests by name; the INRT request carries the registration id as its
        // first parameter.
        assertEquals("REG-42", server.take("INRT").params.get(0));
        PurchaseStore store = PurchaseStore.getSharedInstance();
        assertEquals("REG-42", store.getSettings().getString("c2dm_id"));

        push("com.google.android.c2dm.intent.RECEIVE", "title", "News", "message", "A new stage is open");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1338, and its number of 1 matches the one message
        // received so far.
        Notification notification = shadowOf(manager).getNotification(1338);
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new stage is open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notification.number);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // This title takes the other path: the message is read as an amount and shown in a toast,
        // and the count reaches 2 for the two messages.
        push("com.google.android.c2dm.intent.RECEIVE", "title", "tapjoyPayment", "message", "100");
        assertEquals("You won 100 zcash!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.getNotificationCount());
    }
}
