package com.a.a.logbuffer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.a.a.msg.Message2;
import com.a.a.net.GameServer;
import com.a.a.net.SessionClient;
import com.a.a.storage.DeviceInfo2;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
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
        Files.write(map.toPath(), "img/a.png=f1\n".getBytes());
        SessionClient connection = new SessionClient(new DeviceInfo2(app, "PZOMBIE"), server.getEndpoint());
        ResourceSyncManager sync = new ResourceSyncManager(10, connection, null);
        sync.handleMessage(new Message2("FP", "", "img/a.png", "f2")); // changed: fetch it
        assertEquals("img/a.png", server.take("DT").params.get(0));

        sync.handleMessage(new Message2("AF", "", "img/a.png"));
        assertEquals("NULL", storedMap().getProperty("img/a.png"));

        assertEquals(-1, sync.indexOfBoundary("ab\r\n--".getBytes(), "\r\n--x", 0));
        assertEquals(2, sync.indexOfBoundary("ab\r\n--x".getBytes(), "\r\n--x", 0));
    }
}
