/*
 * Checks the billing flow of AdSdk against BillingClient with a preset next purchase: a canceled
 * flow, an unverified purchase and its restore, and consume calls. Payment results are read from
 * events the game hears, and consume answers from "[SDK]" log lines, which need Logger enabled.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdSdk;
import app.ads.Logger;

public class PurchaseTest extends GameTestBase {

    @After
    public void clearHook() {
        BillingClient.nextPurchase = null;
    }

    @Test
    public void canceledFlowReportsAFailedPayment() throws Exception {
        // With no nextPurchase set the flow is canceled, so payment reports failure and nothing is
        // owned.
        AdSdk.recordInAppPrice("coins_100", 0.99f);
        idle();
        assertFalse(heard("event_payment").getBoolean("success"));
        assertFalse(AdSdk.isProductOwned("coins_100"));
    }

    @Test
    public void unverifiedPurchaseFailsAndIsNotOwnedAfterRestore() throws Exception {
        // This purchase carries a signature that fails verification, so the payment fails.
        BillingClient.nextPurchase = new Purchase("{\"productId\":\"vip\",\"purchaseToken\":\"t1\"}", "c2lnbg==");
        AdSdk.recordSubsPrice("vip", 4.99f);
        idle();
        assertFalse(heard("event_payment").getBoolean("success"));
        assertFalse(AdSdk.isProductOwned("vip"));

        AdSdk.queryPurchases();
        idle();
        // The restore query itself succeeds, but the unverified product is still not owned.
        assertTrue(heard("event_restore_payment").getBoolean("success"));
        assertFalse(AdSdk.isProductOwned("vip"));
    }

    @Test
    public void consumeSkipsNullAndTheStringNull() {
        Logger.setEnabled(true);
        // null and the string "null" are skipped without any consume call, while a real token
        // gives exactly one answer.
        AdSdk.consumeProduct(null);
        AdSdk.consumeProduct("null");
        idle();
        assertEquals(0, consumeAnswers());
        AdSdk.consumeProduct("t1");
        idle();
        assertEquals(1, consumeAnswers());
    }

    private static int consumeAnswers() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SDK]")) {
            n += item.msg.equals("onConsumeFinished") ? 1 : 0;
        }
        return n;
    }
}
