package com.aldemex.velraro.billing.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.a.a.aj.PurchaseInfo.PurchaseState;
import com.aldemex.velraro.billing.BillingResponse;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbstractBillingActivityTest {

    /**
     * Stands where the menu host (MainActivity) will stand: it only notes the billing events that
     * reach it.
     */
    public static class Host extends AbstractBillingActivity {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onPurchaseResult(String s, PurchaseState state) {
            events.add(s + " " + state);
        }

        @Override
        public void onBillingEvent(String s, BillingResponse.Code evt) {
            events.add(s + " " + evt);
        }

        @Override
        public void onTransactionsRestored(boolean b) {
            events.add("supported " + b);
        }
    }

    @After
    public void unpaid() {
        MarketBillingService.answerPurchased(false);
    }

    /** Job 1's billing part: the market answers unpaid unless a test says otherwise; each answer is recorded. */
    @Test
    public void aPurchaseIsAskedOfTheMarketAndRecorded() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).create();
        Host host = controller.get();
        host.getBillingManager().requestPurchase("coins.100");
        shadowOf(getMainLooper()).idle();
        MarketBillingService.answerPurchased(true);
        host.getBillingManager().requestPurchase("coins.500");
        shadowOf(getMainLooper()).idle();
        assertTrue(host.events.contains("coins.100 CANCELLED"));
        assertTrue(host.events.contains("coins.500 PURCHASED"));

        JSONArray orders = new JSONArray(host.getSharedPreferences("purchases", Context.MODE_PRIVATE).getString("orders", ""));
        assertEquals(2, orders.length());
        assertEquals("coins.100", orders.getJSONObject(0).getString("productId"));
        assertEquals(1, orders.getJSONObject(0).getInt("purchaseState"));
        assertEquals("coins.500", orders.getJSONObject(1).getString("productId"));
        assertEquals(0, orders.getJSONObject(1).getInt("purchaseState"));
        controller.destroy();
    }

    /** The observer built in onCreate is registered: every event reaches the activity until it is destroyed. */
    @Test
    public void billingEventsReachTheActivityUntilItIsDestroyed() {
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).create();
        Host host = first.get();
        assertTrue(host.billingHelper.isTransactionsRestored());
        host.getBillingManager().requestPurchase("coins.100");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("supported true", "coins.100 RESULT_OK", "coins.100 RESULT_USER_CANCELED",
                "coins.100 CANCELLED"), host.events);

        first.destroy();
        ActivityController<Host> second = Robolectric.buildActivity(Host.class).create();
        second.get().getBillingManager().requestPurchase("coins.200");
        shadowOf(getMainLooper()).idle();
        assertEquals(4, host.events.size());
        assertTrue(second.get().events.contains("coins.200 CANCELLED"));
        second.destroy();
    }
}
