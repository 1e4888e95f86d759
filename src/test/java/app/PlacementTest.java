/*
 * Checks Tapjoy placements through AdSdk: readiness requests, opening by name and balance reports,
 * and retrying a failed request after PlacementManager.failDelayMs. The test balance on Tapjoy
 * sets what the game hears, and the after-hook resets it. Failures are counted from "[SDK]" log
 * lines, which need Logger enabled.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.ads.AdConfig;
import app.ads.AdSdk;
import app.ads.Logger;
import app.ads.placement.PlacementManager;

public class PlacementTest extends GameTestBase {

    @After
    public void clearHook() {
        Tapjoy.setTestBalance(0);
    }

    @Test
    public void offerwallShowsAndReportsTheBalanceOnDismiss() throws Exception {
        Tapjoy.setTestBalance(7);
        // The first readiness check only starts the request, which completes once the looper runs.
        assertFalse(AdSdk.isPlacementReady("offerwall"));
        idle();
        assertTrue(AdSdk.isPlacementReady("offerwall"));
        assertFalse(AdSdk.isPlacementReady("nope"));

        Tapjoy.setTestBalance(12);
        AdSdk.openPlacement("offerwall");
        AdSdk.openPlacement("nope");
        idle();
        List<JSONObject> all = heardAll("event_offerwall_balance");
        // Two balance reports are heard: 7 when the request finished and 12 when the opened wall
        // was dismissed; the unknown name adds none.
        assertEquals(2, all.size());
        assertEquals(7, all.get(0).getInt("value"));
        assertFalse(all.get(0).getBoolean("fromClose"));
        assertEquals(12, all.get(1).getInt("value"));
        assertTrue(all.get(1).getBoolean("fromClose"));
        assertTrue(AdSdk.isPlacementReady("offerwall"));
    }

    @Test
    public void failedRequestIsRetriedAfterTheDelay() {
        Logger.setEnabled(true);
        // An empty placement name makes the request fail; finally puts "offerwall" back for later
        // tests.
        AdConfig.placements[0] = "";
        try {
            AdSdk.isPlacementReady("");
            idle();
            assertEquals(1, failures());
            idleFor(PlacementManager.failDelayMs - 1);
            assertEquals(1, failures());
            idleFor(1);
            assertEquals(2, failures());
        } finally {
            AdConfig.placements[0] = "offerwall";
        }
    }

    private static int failures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SDK]")) {
            // Counts only log lines that start with the failure message.
            n += item.msg.startsWith("[SDK] Placement request failed") ? 1 : 0;
        }
        return n;
    }
}
