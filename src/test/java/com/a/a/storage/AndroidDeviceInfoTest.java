/*
 * Checks, under Robolectric, that AndroidDeviceInfo takes its hash key from Settings.Secure
 * ANDROID_ID, reports the app version, roots its storage at the application's files directory, and
 * reads online state from the shadowed ConnectivityManager.
 */
package com.a.a.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.Settings;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoTest {
    @Test
    public void storesUnderTheFilesDirWithTheDeviceIdsAndState() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AndroidDeviceInfo info = new AndroidDeviceInfo(app, "PZOMBIE");
        // The id is stored in lower case and read back upper-cased, so "a1b2c3" becomes "A1B2C3".
        assertEquals("A1B2C3", info.getHashKey());
        assertEquals("1.0", info.getAppVersion());
        assertEquals(app.getFilesDir().getAbsolutePath(), info.getStorageRoot());
        info.getStorage().writeBytes("db/metadata.db", new byte[] {1, 2, 3});
        // Three bytes written under a relative path, folder included, end up as
        // files/db/metadata.db under the storage root.
        assertEquals(3, new File(app.getFilesDir(), "db/metadata.db").length());

        assertTrue(info.isOnline());
        // With no active network, isOnline turns false on the same instance, so it is not a value
        // fixed when the object was built.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(info.isOnline());
    }
}
