/*
 * Checks that a Wallet created from AndroidDeviceInfo stores its currency and config bytes where a
 * new AndroidDeviceInfo for the same application and key reads them back.
 */
package com.a.a.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.a.a.storage.AndroidDeviceInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Test
    public void coinsAndConfigPersistThroughTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Wallet wallet = new AndroidDeviceInfo(app, "PZOMBIE").createWallet();
        assertEquals(0, wallet.getCurrency());
        wallet.addCurrency(120);
        wallet.spendCurrency(20);
        // A second wallet built right after the two changes already reads 120 - 20 = 100, so every
        // change is stored as it is made.
        assertEquals(100, new AndroidDeviceInfo(app, "PZOMBIE").createWallet().getCurrency());
        wallet.spendCurrency(500);
        // Spending 500 from a balance of 100 leaves 0, not -400.
        assertEquals(0, wallet.getCurrency());
        wallet.setCurrency(42);
        // (byte) 200 is -56 as a signed byte, and it must come back unchanged.
        wallet.setConfigBytes(new byte[] {1, 2, 3, (byte) 200});

        Wallet again = new AndroidDeviceInfo(app, "PZOMBIE").createWallet();
        assertEquals(42, again.getCurrency());
        assertArrayEquals(new byte[] {1, 2, 3, (byte) 200}, again.getConfigBytes());
    }
}
