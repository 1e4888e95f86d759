/*
 * Checks the deferred app link that turns on the special pack, and the form of the events passed
 * to the AppEventsLogger.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdSdk;

public class AnalyticsTest extends GameTestBase {

    @After
    public void clearHook() {
        // Reset after each test so that a deferred link set here is not fetched by a later one.
        AppLinkData.setTestTargetUri(null);
    }

    private static String logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            // The trailing space keeps, for example, BUY from matching a BUYER event.
            if (item.msg.startsWith("event " + event + " ")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void deferredLinkTurnsOnThePackUntilCleared() throws Exception {
        AppLinkData.setTestTargetUri(Uri.parse("fish://pack"));
        // With applinks_fb on and a link waiting, setup marks the pack and the game hears
        // event_special_pack; a new activity's loadSpecialPack keeps it.
        initSdk("{\"applinks_fb\":true}");
        assertTrue(AdSdk.isSpecialPack());
        assertNotNull(heard("event_special_pack"));
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AdSdk.isSpecialPack());

        // After clearing, a restarted activity no longer restores the pack.
        AdSdk.clearSpecialPack();
        idle();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(AdSdk.isSpecialPack());
    }

    @Test
    public void noLinkIsFetchedWithoutTheFlag() throws Exception {
        AppLinkData.setTestTargetUri(Uri.parse("fish://pack"));
        // A missing or false applinks_fb fetches no link even when one is waiting.
        initSdk("{}");
        initSdk("{\"applinks_fb\":false}");
        assertFalse(AdSdk.isSpecialPack());
        assertNull(heard("event_special_pack"));
    }

    @Test
    public void eventsReachTheLoggerWithTheirParams() {
        AdSdk.logEvent("LEVEL_UP", 2);
        // The value is logged as a float, so 2 appears as 2.0.
        assertEquals("event LEVEL_UP value=2.0", logged("LEVEL_UP"));

        AdSdk.logEventWithParams("BUY", 3, "{\"s\":\"gold\",\"i\":5,\"d\":1.5,\"b\":true,\"o\":[1]}");
        String msg = logged("BUY");
        for (String p : new String[]{" s=gold", " i=5", " d=1.5", " b=true"}) {
            assertTrue(msg, msg.contains(p));
        }
        // String, integer, double and boolean params are logged; the array param o is left out.
        assertFalse(msg, msg.contains(" o="));

        AdSdk.logEventWithParams("BAD", 1, "{oops");
        // Unparsable params still log the event, with its value alone.
        assertEquals("event BAD value=1.0", logged("BAD"));
    }
}
