/*
 * Checks start-up state: a non-empty stored install id that AdSdk reports back, two logged
 * analytics events and no special pack, then that a freshly built activity restores the special
 * pack from the default shared preferences.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdSdk;

public class StartTest extends GameTestBase {

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            // The logger writes "event <name> value=...", so the trailing space keeps MCC_000 from
            // also matching a longer name such as MCC_0001.
            if (item.msg.startsWith("event " + event + " ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startInitsTheSdkAndRestoresTheSpecialPack() {
        String installId = AdSdk.readStoredValue("KEY_UNIQUEID");
        assertFalse(installId.isEmpty());
        assertEquals(installId, AdSdk.getInstallId());
        assertTrue(logged("MCC_000"));
        assertTrue(logged("LOCATION_GET"));
        assertFalse(AdSdk.isSpecialPack());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("special_pack", true).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AdSdk.isSpecialPack());
    }
}
