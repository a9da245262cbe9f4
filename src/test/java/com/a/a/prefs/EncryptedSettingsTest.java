/*
 * Checks the settings cache from AndroidDeviceInfo: values persist to .info.properties across new
 * instances, missing keys read as null or 0, and neither keys nor values appear as plain text in
 * the file. The second test empties CipherFactory's supported set so the XOR cipher is used, and
 * resets that static field in finally so later tests get the default.
 */
package com.a.a.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.a.a.logbuffer.KeyValueStore;
import com.a.a.storage.AndroidDeviceInfo;
import com.app.crypto.CipherFactory;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String storedText() throws Exception {
        // Read as ISO-8859-1, the encoding Properties files use, so every stored byte maps to one
        // char for the contains checks.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), ".info.properties").toPath()), "ISO-8859-1");
    }

    @Test
    public void valuesSurviveANewInstanceAndAreStoredEncrypted() throws Exception {
        KeyValueStore cache = new AndroidDeviceInfo(app, "PZOMBIE").getCache();
        assertTrue(cache instanceof EncryptedSettings);
        // A missing string reads as null and a missing int as 0.
        assertNull(cache.getString("WB_PLAYER"));
        assertEquals(0, cache.getInt("lives"));
        cache.putString("WB_PLAYER", "zombie slayer");
        cache.putInt("lives", 3);
        cache.putBoolean("music", true);

        // A new instance must see the values the first one stored.
        KeyValueStore again = new AndroidDeviceInfo(app, "PZOMBIE").getCache();
        assertEquals("zombie slayer", again.getString("WB_PLAYER"));
        assertEquals(3, again.getInt("lives"));
        assertTrue(again.getBoolean("music"));
        again.removeValue("lives");
        assertFalse(new AndroidDeviceInfo(app, "PZOMBIE").getCache().hasKey("lives"));

        // With Blowfish available, the factory gives the BF cipher.
        assertEquals("BF", CipherFactory.create("01234567", "89abcdef01234567").getName());
        String stored = storedText();
        // Keys are encrypted too, so the key name is as absent from the file as the value.
        assertFalse(stored.contains("zombie") || stored.contains("WB_PLAYER"));
    }

    @Test
    public void fallsBackToTheXorCipherWithoutABlowfishProvider() throws Exception {
        // An empty set makes the factory find no Blowfish support.
        CipherFactory.SUPPORTED_CIPHERS = new HashSet<String>();
        try {
            new AndroidDeviceInfo(app, "PZOMBIE").getCache().putString("WB_PLAYER", "zombie slayer");
            assertEquals("zombie slayer", new AndroidDeviceInfo(app, "PZOMBIE").getCache().getString("WB_PLAYER"));
            assertFalse(storedText().contains("zombie"));
            // Text that is not Base64 makes decrypt throw IOException.
            assertThrows(IOException.class, () -> CipherFactory.create("01234567", "89abcdef").decrypt("not base64"));
        } finally {
            CipherFactory.SUPPORTED_CIPHERS = null;
        }
    }
}
