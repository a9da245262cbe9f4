/*
 * Exercises ResourceSyncManager for bundle 10 against a local GameServer, checking what it sends,
 * what it writes to the map file and what it tells a listener. The map is a properties file named
 * after the bundle id that maps each resource key to a fingerprint, and storedMap reads it back. A
 * new server is started before each test and stopped after it, so each test has its own server.
 */
package com.a.a.logbuffer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.a.a.msg.Message;
import com.a.a.net.GameServer;
import com.a.a.net.SessionClient;
import com.a.a.storage.AndroidDeviceInfo;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceSyncManagerTest {
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The 10 in the file name matches the bundle id given to every manager below.
     */
    private final File map = new File(app.getFilesDir(), "bundle_10.resourcemap");

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Properties storedMap() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(map)) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void fingerprintRepliesLoadTheStoredMapAfMarksItsKeyAndBoundarySearchStopsAtTheEnd() throws Exception {
        // The stored fingerprint f1 differs from the f2 in the reply, so the key has to be fetched
        // again.
        Files.write(map.toPath(), "img/a.png=f1\n".getBytes());
        SessionClient connection = new SessionClient(new AndroidDeviceInfo(app, "PZOMBIE"), server.getEndpoint());
        ResourceSyncManager sync = new ResourceSyncManager(10, connection, null);
        sync.handleMessage(new Message("FP", "", "img/a.png", "f2")); // changed: fetch it
        // take gives the request the server received under DT, whose first parameter is the key to
        // fetch.
        assertEquals("img/a.png", server.take("DT").params.get(0));

        sync.handleMessage(new Message("AF", "", "img/a.png"));
        // AF keeps the key in the map but sets its value to the text NULL.
        assertEquals("NULL", storedMap().getProperty("img/a.png"));

        // The buffer ends before the whole boundary is present, so the search gives -1 rather than
        // a partial match.
        assertEquals(-1, sync.indexOfBoundary("ab\r\n--".getBytes(), "\r\n--x", 0));
        // The boundary starts after a and b, at index 2.
        assertEquals(2, sync.indexOfBoundary("ab\r\n--x".getBytes(), "\r\n--x", 0));
    }

    @Test
    public void withNoMapFileRepliesAndSyncsRunOnAnEmptyMapAndMapDownloadsAreCounted() throws Exception {
        SessionClient connection = new SessionClient(new AndroidDeviceInfo(app, "PZOMBIE"), server.getEndpoint());
        List<String> calls = new ArrayList<String>();
        // A dynamic proxy stands in for the listener and records each call as its method name plus
        // its arguments, for example onBatchDone[0].
        SyncListener listener = (SyncListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SyncListener.class}, (p, m, a) -> calls.add(m.getName() + Arrays.toString(a)));
        // no map file yet: fingerprint replies, a filtered search and a push sync run on an empty map
        ResourceSyncManager sync = new ResourceSyncManager(10, connection, null);
        sync.setListener(listener);
        sync.handleMessage(new Message("FP", "", "img/a.png", "f2"));
        // A fresh manager for each step, so no step shares in-memory state with the one before.
        sync = new ResourceSyncManager(10, connection, null);
        sync.setListener(listener);
        sync.handleMessage(new Message("FPB", "", "10", "img/b.png", "f2"));
        // With no map file, a key search finds nothing.
        assertEquals(0, new ResourceSyncManager(10, connection, null).findKeys("img").size());
        sync = new ResourceSyncManager(10, connection, null);
        sync.setPushOnly(true);
        sync.syncAll();
        // A push-only syncAll still sends a bundle fingerprint request, and its first parameter is
        // the bundle id, 10.
        assertEquals("10", server.take("FPB").params.get(0));

        // two new keys in the map are fetched; the counts follow the second one stored
        sync = new ResourceSyncManager(10, connection, null);
        sync.setListener(listener);
        // The RM body lists one key per line, here two keys that are not yet in the map.
        sync.handleDataMessage(new Message("RM", ""), "img/a.png\nimg/b.png", null, "m1");
        sync.handleDataMessage(new Message("RF", "", "img/a.png"), "", new byte[] {1}, "f1");
        sync.handleDataMessage(new Message("RF", "", "img/b.png"), "", new byte[] {2}, "f2");
        // The first three calls come from the earlier replies on an empty map: one failure for
        // each key, then the end of the batch. The last three come from storing the two files.
        assertEquals(Arrays.asList("onResourceFailed[img/a.png]", "onResourceFailed[img/b.png]", "onBatchDone[0]",
                "onResourceStored[img/a.png]", "onCounts[0, 2, 0]", "onResourceStored[img/b.png]"), calls);
        new ResourceSyncManager(10, connection, null).handleMessage(new Message("AF", "", "img/c.png"));
        // A manager built after the stores still writes the img/c.png mark into the same file.
        assertEquals("NULL", storedMap().getProperty("img/c.png"));
    }
}
