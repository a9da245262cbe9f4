/*
 * Opens the zcash store from the main menu and from a weapon menu, and buys packs by clicking them
 * while MarketBillingService answers unpaid or paid. A server message first enables another pack
 * slot. The test then checks the listed packs, the credits PurchaseStore holds, the balance texts
 * and the orders written to the purchases preferences. The paid answer is a static switch, so the
 * @After method turns it back off for later tests.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.a.a.msg.Message;
import com.android.vending.billing.MarketBillingService;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SaveFixture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The zcash store, from the main menu and from the weapon menu of the started program, by clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreTest {
    @After
    public void unpaid() {
        MarketBillingService.answerPurchased(false);
    }

    /**
     * Reads the label of each child of packs_store in order; every child must be a TextView.
     */
    static List<String> packs(MenuRun run) {
        ViewGroup packs = (ViewGroup) run.view(R.id.packs_store);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < packs.getChildCount(); i++) {
            texts.add(((TextView) packs.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the child at that 0-based index of packs_store, then idles 1000 ms so the purchase
     * answer has been handled before the caller checks credits.
     */
    static void buy(MenuRun run, int pack) {
        ((ViewGroup) run.view(R.id.packs_store)).getChildAt(pack).performClick();
        run.idle(1000);
    }

    @Test
    public void theStoreSellsThePacksOfTheSaveData() throws Exception {
        MenuRun run = new MenuRun();
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // the market's transactions restored at the start, once
        assertTrue(PreferenceManager.getDefaultSharedPreferences(run.main)
                .getBoolean("net.robotmedia.billing.transactionsRestored", false));
        // the server offers the pack of slot 6, disabled until then
        run.server.give(new Message("SNP", "", "6,1,30000,com.sampleworks.velraro.30000zcash"));
        // flushQueue has the store handle the queued message, and waitFor holds the test until
        // slot 6 is enabled.
        store.flushQueue();
        SaveFixture.waitFor(() -> store.getSlot(6).enabled);

        // from the main menu: the enabled packs; unpaid, no coins; back to the menu
        run.click(R.id.get_zcash_main);
        // Eight packs are listed, with 30000 zcash at index 6 after the 40000 one, so the list
        // follows slot order and not price.
        assertEquals(Arrays.asList("500 zcash", "1200 zcash", "3000 zcash", "7000 zcash", "18000 zcash",
                "40000 zcash", "30000 zcash", "80000 zcash"), packs(run));
        assertEquals("Balance: 0 zcash", MenuTest.text(run, R.id.saldo_store));
        buy(run, 1);
        assertEquals(0, store.getCredits());
        run.click(R.id.button_back_store);
        assertNotNull(run.view(R.id.mainLayout));

        // from the weapon menu: paid, the pack's coins; back to the weapon menu and its balance
        store.addCredits(50);
        run.weaponMenu(4);
        run.click(R.id.zcash_weapon);
        // The paid answer is switched on only now, after the unpaid buy from the main menu.
        MarketBillingService.answerPurchased(true);
        buy(run, 6);
        assertEquals(30050, store.getCredits());
        assertEquals("Balance: 30050 zcash", MenuTest.text(run, R.id.saldo_store));
        run.click(R.id.button_back_store);
        assertEquals("Balance: 30050 zcash", MenuTest.text(run, R.id.saldo_text_weapon));

        // both orders recorded, as the market answered them
        JSONArray orders = new JSONArray(run.main.getSharedPreferences("purchases", Context.MODE_PRIVATE)
                .getString("orders", ""));
        // The orders follow purchase order: index 0 is the unpaid buy with purchaseState 1, and
        // index 1 is the paid buy with purchaseState 0.
        assertEquals("com.sampleworks.velraro.350zcash", orders.getJSONObject(0).getString("productId"));
        assertEquals(1, orders.getJSONObject(0).getInt("purchaseState"));
        assertEquals("com.sampleworks.velraro.30000zcash", orders.getJSONObject(1).getString("productId"));
        assertEquals(0, orders.getJSONObject(1).getInt("purchaseState"));
        run.close();
    }
}
