/*
 * Runs the save store against an in-process GameServer that is started fresh before each test and
 * stopped after it. open() rebuilds the store singleton over whatever is saved, so calling it
 * again mid-test acts as a restart. take fetches what the client sent under a code. give supplies
 * a server message, which the client handles on flushQueue or stopDispatcher. Some results are
 * applied on the client's worker thread, so those checks poll first.
 */
package com.velraro.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.a.a.msg.Message;
import com.a.a.msg.PacketBuilder;
import com.a.a.net.GameServer;
import com.a.a.net.Response;
import com.a.a.net.SessionClient;
import com.a.a.storage.BaseDeviceInfo;
import com.app.db.TableStore;
import com.app.ledger.OperationLog;
import com.game.engine.ads.AdProvider;
import com.game.engine.ads.TapjoyAdProvider;
import com.tapjoy.b;
import com.tapjoy.j;
import com.tapjoy.k;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh start of the program: the singleton is built anew over the stored save. */
    private PurchaseStore open() {
        return SaveFixture.open(server.getEndpoint());
    }

    @Test
    public void saveDataSurvivesARestart() {
        PurchaseStore store = open();
        store.addCredits(500);
        store.spendCredits(120);
        store.getHistory().unlockWorld(2);
        store.getHistory().unlockLevel(2, 3);
        store.getHistory().clearValue(1, 4);
        store.saveLevelResult(2, 3, 4200, 2);
        store.getPrefs().getSettings().putBoolean("tuto1", true);
        store.getPrefs().addOperation(16, 0, 7);

        store = open();
        // 500 added minus 120 spent leaves 380.
        assertEquals(380, store.getCredits());
        // isWorldUnlocked / isLevelUnlocked answer true once the world / level is unlocked
        assertTrue(store.getHistory().isWorldUnlocked(2));
        assertFalse(store.getHistory().isWorldUnlocked(3));
        assertTrue(store.getHistory().isLevelUnlocked(2, 3));
        assertTrue(store.getHistory().takeBit(1, 4));
        assertFalse(store.getHistory().takeBit(1, 5));
        assertEquals(4200, store.getLevelScore(2, 3));
        assertEquals(2, store.getLevelStars(2, 3));
        assertTrue(store.getPrefs().getSettings().getBoolean("tuto1"));
        assertEquals(7, store.getPrefs().sumCountByOp(16));
    }

    @Test
    public void operationCountersAndTheMiniSqlTheyRunOn() {
        OperationLog log = open().getPrefs();
        log.addOperation(22, 0, 1);
        log.addOperation(22, 0, 1);
        log.addOperation(22, 7, 5);
        log.addOperation(3, 0, 2);
        // Three op-22 calls give a count of 2 and a summed count of 7 (1 + 1 + 5); id 7 on its own
        // sums to 5.
        assertEquals(2, log.countByOp(22));
        assertEquals(7, log.sumCountByOp(22));
        assertEquals(5, log.sumCountByOpAndId(22, 7));
        assertEquals(2, log.sumCountByOp(3));
        // Both raw rows carry 4 in their second column. Op 22 matches one of them, while op 0
        // gives 2.
        log.database.appendRow("transaction", new int[] {22, 4, 0, 0});
        log.database.appendRow("transaction", new int[] {5, 4, 0, 0});
        assertEquals(1, log.countByOpAndType(22, 4));
        assertEquals(2, log.countByOpAndType(0, 4));

        TableStore db = log.database;
        db.createTable("score", new String[] {"team", "pts"}, new char[] {'I', 'I'});
        db.appendRow("score", new int[] {1, 4});
        db.appendRow("score", new int[] {1, 9});
        db.appendRow("score", new int[] {2, 3});
        // Only team 2's row matches the condition, so one row changes, from 3 points to 13.
        assertEquals(1, db.updateRows(db.buildQuery("score", "team = 2", "$pts = $pts + 10;")));
        // The rows with pts over 5 are (1, 9) and (2, 13). Grouped, team 1 sums to 9 and team 2 to
        // 13, and only 13 passes HAVING, which leaves the single row {2, 13}.
        List<int[]> rows = db.selectRows("SELECT team, SUM(pts) FROM score WHERE pts > 5 GROUP BY team HAVING SUM(pts) > 10");
        assertEquals(1, rows.size());
        assertArrayEquals(new int[] {2, 13}, rows.get(0));
    }

    @Test
    public void statisticsAreTalliedLoggedAndHandedToTheServer() throws Exception {
        PurchaseStore store = open();
        StatsTracker stats = store.getStats();
        stats.recordRound(1, 2, 300, 0, 10, 4, 1, 0, 0);
        stats.recordWeaponSelect(0);
        stats.recordKill(0, 1, 1, 2, 3);
        stats.recordKill(1, 2, 1, 2, 3);
        stats.recordDamage(0, 0, 1.5);
        stats.recordWeaponUse(1, 10, 3);
        stats.recordPlaying();
        stats.logEvent(5, (byte) 3, "shown");
        // The first round log is a comma list built from the recording calls above.
        assertEquals("1,2,1,10,3,5,0,1,1,1,1,0,0", stats.getRoundLogs().get(0));
        assertEquals(1, store.getPrefs().sumCountByOp(16));
        assertEquals(1, store.getPrefs().sumCountByOp(5));
        assertTrue(stats.getSummary().startsWith("1,0,0,0,0,1,"));

        for (int i = 0; i < 5; i++) {
            store.syncUploads(); // the fifth call uploads
        }
        // The upload's body is gzip data; it is unpacked here so its first byte can be checked.
        Message upload = server.take("UPLOAD");
        assertEquals("wb.event-record.db.gz.1", upload.target);
        byte[] records = new GZIPInputStream(new ByteArrayInputStream(upload.body)).readAllBytes();
        assertEquals(18, records[0]);
        // the uploaded file is deleted; records written later stay in the live log
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "_wbdb");
        assertFalse(new File(dir, "wb.event-record.db.gz.1").exists());
        stats.recordLevel(2);
        store.syncUploads();
        assertTrue(new File(dir, "wb.event-record.db.gz").exists());

        // Each value goes to the server as a NAME=value parameter: R1 repeats the first round log,
        // and M0 repeats the summary.
        store.submitStats();
        List<String> params = server.take("STATS").params;
        assertTrue(params.contains("B=10"));
        assertTrue(params.contains("R1=1,2,1,10,3,5,0,1,1,1,1,0,0"));
        assertTrue(params.contains("M0=" + stats.getSummary()));
    }

    @Test
    public void registersAndRedeemsOnlyAnotherPlayersCodeAndTakesServerMessages() throws Exception {
        PurchaseStore store = open();
        // One sync sends both the registration, under this device's id, and a VLFP request.
        store.sendSync();
        assertEquals(store.getDeviceId(), server.take("REGISTER").target);
        assertNotNull(server.take("VLFP"));

        Application app = RuntimeEnvironment.getApplication();
        // A second device, with its own files directory, registers through its own SessionClient
        // so that the server knows a code that is not this player's.
        BaseDeviceInfo friend = new BaseDeviceInfo(new File(app.getFilesDir(), "friend").getPath(), "FRIEND1");
        SessionClient friendClient = new SessionClient(friend, server.getEndpoint());
        friendClient.connect();
        friendClient.enqueue(new PacketBuilder().buildRegister(friend));
        friendClient.send();

        // Only a known code that is not the player's own unlocks. Success sets the short code and
        // gives 20 credits and a reward code of 20.
        assertFalse(store.unlock("NOBODY"));
        assertFalse(store.unlock(store.getDeviceId()));
        assertTrue(store.unlock("FRIEND1"));
        assertTrue(store.hasShortCode());
        assertEquals(20, store.getCredits());
        assertEquals(20, store.getRewardCode());
        assertEquals(3, store.getPrefs().sumCountByOp(1));

        server.give(new Message("SNP", "", "2,1,999,pack.x"));
        server.give(new Message("ALERT", "@NEWS", "4", "http://127.0.0.1/news"));
        store.flushQueue();
        // the alert is counted, then written to alerts.plist on the client's worker thread
        SaveFixture.waitForSavedAlerts(1);
        assertEquals(1, store.countNonSsetAlerts());
        assertEquals(999, store.getSlot(2).priority);
        // open() builds a new shared instance, so the title is read after a restart, and
        // getSharedInstance below returns that reloaded store.
        assertEquals("pack.x", open().getSlot(2).title);
        // the alert is kept in alerts.plist over the restart
        assertNull(PurchaseStore.getSharedInstance().pollAlert(1));
        Response alert = PurchaseStore.getSharedInstance().pollAlert(4);
        assertEquals("http://127.0.0.1/news", alert.getDetail());
    }

    /**
     * The body uses the platform's default charset, which gives one byte per character for these
     * ASCII texts.
     */
    private static Message data(String code, String fingerprint, String body, String... params) {
        Message m = new Message(code, "", (Object[]) params);
        m.fingerprint = fingerprint;
        m.body = body.getBytes();
        return m;
    }

    @Test
    public void resourcesAreSyncedWithTheServer() throws Exception {
        PurchaseStore store = open();
        server.give(data("RM", "map1", "img/a.png\n"));
        store.stopDispatcher(); // no map yet: the full map is fetched first, then each key
        assertEquals("10", server.take("RM").params.get(0));
        assertEquals("img/a.png", server.take("DT").params.get(0));
        // The FPB parameters are key, value pairs: the new file has no fingerprint yet (NULL), and
        // the map file carries map1.
        List<String> batch = server.take("FPB").params;
        assertEquals("NULL", batch.get(batch.indexOf("img/a.png") + 1));
        assertEquals("map1", batch.get(batch.indexOf("sync_resource.map") + 1));

        server.give(data("RF", "f1", "PNG", "img/a.png"));
        store.flushQueue();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // the file is written, then its fingerprint saved in the map, on the client's worker thread
        Properties map = new Properties();
        // A failed read only means the map has not been written yet, so polling continues until it
        // lists f1.
        SaveFixture.waitFor(() -> {
            try (FileInputStream in = new FileInputStream(new File(dir, "bundle_10.resourcemap"))) {
                map.load(in);
            } catch (Exception e) {
                return false;
            }
            return map.getProperty("img/a.png", "").equals("f1");
        });
        assertEquals("f1", map.getProperty("img/a.png"));
        assertArrayEquals("PNG".getBytes(), Files.readAllBytes(new File(dir, "img/a.png").toPath()));
    }

    @Test
    public void priceListsComeFromTheServerElseFromTheBuiltInTables() throws Exception {
        PurchaseStore store = open();
        // With no list from the server, the built-in tables give 11 weapon codes, 9 fire codes and
        // 7 level codes.
        assertEquals(11, store.loadWeaponCodes().length);
        assertEquals(9, store.loadFireCodes().length);
        assertEquals(7, store.loadLevelCodes().length);

        server.give(new Message("FCP", "", "10,20,30"));
        store.flushQueue();
        // FCP replaces only the fire codes, on the worker thread. The weapon list keeps its
        // built-in length.
        SaveFixture.waitFor(() -> store.loadFireCodes().length == 3);
        assertArrayEquals(new int[] {10, 20, 30}, store.loadFireCodes());
        assertEquals(11, store.loadWeaponCodes().length);
    }

    @Test
    public void anOfferListenerGetsTheOfferServiceAnswer() throws Exception {
        PurchaseStore store = open();
        AdProvider offers = store.getBilling("APP_ID", "SECRET");
        assertTrue(offers instanceof TapjoyAdProvider);
        List<Object> answers = new ArrayList<>();
        offers.setListener(new j() {
            @Override
            public void a(k featuredApp) {
                answers.add(featuredApp);
            }

            @Override
            public void a(String error) {
                answers.add(error);
            }
        });
        // With no app set, the first request reaches the string callback as "no offer". The second
        // request passes the set object to the other callback, so answers holds both in call
        // order.
        offers.request();
        k app = new k();
        app.c = "Paper Zoo";
        b.a().setFeaturedApp(app);
        offers.request();
        assertEquals(Arrays.asList("no offer", app), answers);

        store.sendSync();
        // The next sync sends the provider's id as the first TOKEN parameter.
        assertEquals(offers.getId(), server.take("TOKEN").params.get(0));
    }
}
