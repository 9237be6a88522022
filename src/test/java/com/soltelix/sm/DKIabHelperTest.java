/*
 * Tests the game activity's in-app billing helper against a fake BillingService whose products and
 * purchases are reset before each test. The shadow activity records every native callback as a
 * string in calls, and tests compare that list exactly, so both the order and the absence of extra
 * calls are checked.
 */
package com.soltelix.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDKActivity.class)
public class DKIabHelperTest {
    /**
     * OWNED is already held when setup runs. BOUGHT is added only after the first Buy, so that Buy
     * finds no purchase.
     */
    private static final String OWNED = "{\"productId\":\"cube_5000\",\"purchaseToken\":\"t1\"}";
    private static final String BOUGHT = "{\"productId\":\"cube_1000\",\"purchaseToken\":\"t2\"}";

    private DKIabHelper store;

    /**
     * The store and the call log are both static, so both are cleared; the helper comes from a
     * freshly set up activity.
     */
    @Before
    public void setUp() {
        BillingService.reset();
        ShadowDKActivity.calls.clear();
        store = Robolectric.buildActivity(DKActivity.class).setup().get().mIabHelper;
    }

    @Test
    public void setupListsPricesAndConsumesOwnedItems() {
        BillingService.addProduct("cube_1000", "$0.99");
        BillingService.addPurchase(OWNED, "sig1");
        store.StartIab("key");
        assertTrue(store.mbQuerySkuReady);
        assertEquals("$0.99", store.GetPrice("cube_1000"));
        // cube_5000 exists only as a purchase, not as a listed product, so its price is the empty
        // string.
        assertEquals("", store.GetPrice("cube_5000"));
        // The owned purchase is consumed during StartIab itself, reported with code 0 and its JSON
        // and signature.
        assertEquals(Collections.singletonList("Native_Consume(0, " + OWNED + ", sig1)"), ShadowDKActivity.calls);
    }

    @Test
    public void buysAndConsumes() throws Exception {
        store.StartIab("key");
        assertTrue(store.Buy("cube_1000", "payload", "key"));
        BillingService.addPurchase(BOUGHT, "sig2");
        store.Buy("cube_1000", "payload", "key");
        // The exact list shows, in order, one failed purchase, the check of BOUGHT, and its
        // consumption. The final Consume, for JSON with no purchase token, adds no call.
        store.Consume(BOUGHT, "sig2", "");
        store.Consume("{\"productId\":\"cube_1000\"}", "sig3", "");
        assertEquals(Arrays.asList("Native_PurchaseFail()", "Native_IabCheck(0, " + BOUGHT + ", sig2)",
                "Native_Consume(0, " + BOUGHT + ", sig2)"), ShadowDKActivity.calls);
    }
}
