/*
 * Checks that an activity built on AbstractBillingActivity gets billing callbacks through the
 * observer it registers with BillingHelper, and stops getting them once it is destroyed. Host
 * turns each callback into a string in one list, so the order of arrival can be compared as a
 * whole. Because BillingHelper keeps its observers in a static list, the list is emptied by
 * reflection before each test.
 */
package com.aldemex.velraro.billing.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.a.a.aj.PurchaseInfo.PurchaseState;
import com.aldemex.velraro.billing.BillingHelper;
import com.aldemex.velraro.billing.BillingResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AbstractBillingActivityTest {

    /**
     * A subclass that notes every billing event that reaches it; MainActivity (StoreTest) acts on
     * purchases only.
     */
    public static class Host extends AbstractBillingActivity {
        /**
         * Entries read "<product> <state or code>" or "supported <flag>", for example "coins.100
         * RESULT_OK".
         */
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

    /** The activities of earlier tests were never destroyed: their billing observers go, as onDestroy does. */
    @Before
    public void forgetEarlierActivities() {
        ReflectionHelpers.<List<?>>getStaticField(BillingHelper.class, "observers").clear();
    }

    /** The observer built in onCreate is registered: every event reaches the activity until it is destroyed. */
    @Test
    public void billingEventsReachTheActivityUntilItIsDestroyed() {
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).create();
        Host host = first.get();
        assertTrue(host.billingHelper.isTransactionsRestored());
        host.getBillingManager().requestPurchase("coins.100");
        // Idling the main looper delivers what requestPurchase posted: three events for coins.100
        // in a fixed order, after the earlier restore notice.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("supported true", "coins.100 RESULT_OK", "coins.100 RESULT_USER_CANCELED",
                "coins.100 CANCELLED"), host.events);

        first.destroy();
        ActivityController<Host> second = Robolectric.buildActivity(Host.class).create();
        second.get().getBillingManager().requestPurchase("coins.200");
        shadowOf(getMainLooper()).idle();
        // The first host still has its four entries, so nothing for coins.200 reached the
        // destroyed activity, while the second host got the cancelled state.
        assertEquals(4, host.events.size());
        assertTrue(second.get().events.contains("coins.200 CANCELLED"));
        second.destroy();
    }
}
