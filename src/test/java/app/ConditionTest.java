/*
 * Tests the condition filters used to ask for and show ads across two networks, google and
 * adcolony, each with one video id and one interstitial id. The conditions are all, include_types,
 * exclude_types, include_ids and exclude_ids, each with a comma list. Shows are counted by the
 * events the two networks log under the prefixes M and A.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdSdk;

public class ConditionTest extends GameTestBase {

    /**
     * Counts every logger event whose message starts with the event name and a space.
     */
    static int logged(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            n += item.msg.startsWith("event " + event + " ") ? 1 : 0;
        }
        return n;
    }

    @Before
    public void twoNetworks() {
        initSdk("{google_appid:'g',google_videos:['gv'],google_fulls:['gf'],"
                + "adc_appid:'a',adc_videos:['av'],adc_fulls:['af']}");
    }

    private boolean has(boolean video, String condition, String names) throws Exception {
        if (video) {
            AdSdk.hasAdVideoByCondition(condition, names);
        } else {
            AdSdk.hasAdInterstitialByCondition(condition, names);
        }
        idle();
        return heard(video ? "VIDEO_HAS_CB" : "INTERSTITIAL_HAS_CB").getBoolean("success");
    }

    @Test
    public void showsOnlyAVideoThatMatches() throws Exception {
        // Only the adcolony video qualifies, so its show is logged and google's is not.
        AdSdk.showAdVideoByCondition("include_types", "adcolony");
        idle();
        assertEquals(1, logged("A_V_SHOW"));
        assertEquals(0, logged("M_V_SHOW"));
        assertTrue(heard("VIDEO_SHOW_CB").getBoolean("success"));
    }

    @Test
    public void videoHasAnswersPerCondition() throws Exception {
        assertTrue(has(true, "all", ""));
        // An unknown type in the list is ignored; a list of only unknown types, or no types,
        // matches nothing.
        assertTrue(has(true, "include_types", "mopub,google"));
        assertFalse(has(true, "include_types", "mopub"));
        assertFalse(has(true, "include_types", ""));
        assertFalse(has(true, "exclude_types", "google,adcolony"));
        // An empty exclude list excludes nothing.
        assertTrue(has(true, "exclude_types", ""));
        assertTrue(has(true, "include_ids", "av"));
        // Ids match only ads of the kind asked for: gf and af are interstitials, so no video
        // qualifies.
        assertFalse(has(true, "include_ids", "gf,af"));
        assertFalse(has(true, "exclude_ids", "gv,av"));
        assertTrue(has(true, "exclude_ids", "gv"));
        // An unknown or null condition matches nothing.
        assertFalse(has(true, "other", "gv"));
        assertFalse(has(true, null, "gv"));
    }

    @Test
    public void interstitialHasAnswersPerCondition() throws Exception {
        assertTrue(has(false, "include_ids", "gf"));
        assertFalse(has(false, "include_ids", ""));
        assertFalse(has(false, "exclude_types", "adcolony,google"));
        assertTrue(has(false, "exclude_ids", ""));
    }

    @Test
    public void showsOnlyAnInterstitialThatMatchesAndNoneWhenNothingMatches() throws Exception {
        // Excluding af leaves google's interstitial, which is shown and answers true.
        AdSdk.showAdInterstitialByCondition("exclude_ids", "af");
        idle();
        assertEquals(1, logged("M_F_SHOW"));
        assertEquals(0, logged("A_F_SHOW"));
        assertTrue(heard("INTERSTITIAL_SHOW_CB").getBoolean("success"));

        AdSdk.showAdInterstitialByCondition("include_types", "mopub");
        AdSdk.showAdVideoByCondition("exclude_types", "google,adcolony");
        idle();
        // When nothing matches, both shows answer false and no ad is shown.
        assertFalse(heard("INTERSTITIAL_SHOW_CB").getBoolean("success"));
        assertFalse(heard("VIDEO_SHOW_CB").getBoolean("success"));
        assertEquals(0, logged("A_F_SHOW") + logged("A_V_SHOW") + logged("M_V_SHOW"));
    }
}
