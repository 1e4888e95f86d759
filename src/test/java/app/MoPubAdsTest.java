/*
 * Checks the MoPub path of AdSdk for rewarded videos, interstitials and named banners, all built
 * from the JSON given to initSdk. The base config turns mopub_check_health off and leaves the JSON
 * open so tests can append keys. Hooks on MoPubRewardedVideos force a close without reward, a
 * playback error, a load that never answers, or no fill for chosen units, and the after-hook
 * resets them. Timing tests advance the main looper clock to the exact millisecond a retry or
 * reload is due.
 */
package app;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Test;

import app.ads.AdSdk;

public class MoPubAdsTest extends AdTestBase {
    private static final String CFG = "{'mopub_appid':'a','mopub_videos':['v1'],'mopub_fulls':['f1'],"
            + "'mopub_banners':['b1'],'mopub_bannerNames':['bn'],'mopub_check_health':false";

    @After
    public void resetHooks() {
        MoPubRewardedVideos.closeWithoutReward = false;
        MoPubRewardedVideos.loadNeverAnswers = false;
        MoPubRewardedVideos.playbackError = false;
        MoPubRewardedVideos.noFillUnitsForTest.clear();
    }

    /**
     * Finds the MoPubView among the content layout's children, or null when no banner was added.
     */
    private static View banner() {
        ViewGroup g = AdSdk.getContentLayout();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof MoPubView) return g.getChildAt(i);
        }
        return null;
    }

    @Test
    public void initRegistersUnitsOnlyWithAppIdAndOnce() throws Exception {
        // Without mopub_appid nothing is registered.
        initSdk("{'mopub_videos':['v1'],'mopub_fulls':['f1']}");
        assertFalse(hasVideo("all", "") || hasFull("all", ""));
        initSdk(CFG + "}");
        // This second init with v2 is ignored, because registration runs only once.
        initSdk(CFG.replace("v1", "v2") + "}");
        assertTrue(hasVideo("include_ids", "v1"));
        assertFalse(hasVideo("include_ids", "v2"));
        assertTrue(hasFull("include_ids", "f1"));
        assertNotNull(banner());
    }

    @Test
    public void shownVideoReportsSuccess() throws Exception {
        initSdk(CFG + "}");
        assertTrue(AdSdk.isVideoReady());
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
    }

    @Test
    public void videoClosedBeforeCompletionOrNotReadyReportsFalse() throws Exception {
        initSdk(CFG + "}");
        // A close before the reward makes the first show report false.
        MoPubRewardedVideos.closeWithoutReward = true;
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO));
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO)); // not reloaded yet
        assertTrue(AdSdk.isVideoReady()); // that show asked for a reload
    }

    @Test
    public void videoPlaybackErrorReportsFalse() throws Exception {
        initSdk(CFG + "}");
        // A playback error also reports false.
        MoPubRewardedVideos.playbackError = true;
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO));
    }

    @Test
    public void videoByConditionMatchesNetworkAndUnit() throws Exception {
        initSdk(CFG + "}");
        // The condition matches on the mopub network type.
        assertFalse(hasVideo("exclude_types", "mopub"));
        assertEquals(true, show(() -> AdSdk.showAdVideoByCondition("include_types", "mopub"), VIDEO));
    }

    @Test
    public void interstitialReportsItsShowOnce() throws Exception {
        initSdk(CFG + "}");
        assertTrue(AdSdk.isInterstitialReady());
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        idleFor(1000); // reloaded after the close
        assertTrue(AdSdk.isInterstitialReady());
        // Closing and reloading must not send a second report, so the game hears FULL once.
        assertEquals(1, heardAll(FULL).size());
    }

    @Test
    public void bannersShowAndHideByName() {
        initSdk(CFG + "}");
        View b = banner();
        // Closing by the banner's name hides it, opening shows it again, and closing an unrelated
        // name does nothing.
        AdSdk.notifyAdClosed("bn");
        idle();
        assertEquals(View.INVISIBLE, b.getVisibility());
        AdSdk.notifyAdOpened("bn");
        AdSdk.notifyAdClosed("other");
        idle();
        assertEquals(View.VISIBLE, b.getVisibility());
        AdSdk.closeAllAds();
        idle();
        assertEquals(View.INVISIBLE, b.getVisibility());
    }

    @Test
    public void failedLoadRetriesAfterDelaysThatOnlyRise() {
        MoPubRewardedVideos.noFillUnitsForTest.add("v1");
        // mopub_delay_complete_full 500 is below the default, so the interstitial still reloads at
        // 1000 ms; mopub_delay_fail 40000 raises the retry of v1.
        initSdk(CFG + ",'mopub_delay_fail':40000,'mopub_delay_complete_full':500}");
        AdSdk.showAdInterstitial();
        idle();
        idleFor(999);
        assertFalse(AdSdk.isInterstitialReady());
        idleFor(1);
        assertTrue(AdSdk.isInterstitialReady());
        assertFalse(AdSdk.isVideoReady()); // v1 found no fill
        MoPubRewardedVideos.noFillUnitsForTest.clear();
        // No fill is cleared at 1000 ms, so the retry at 40000 ms (1000 + 38999 + 1) finds a
        // video.
        idleFor(38999);
        assertFalse(AdSdk.isVideoReady());
        idleFor(1);
        assertTrue(AdSdk.isVideoReady());
    }

    @Test
    public void loadTimeoutReloadsStuckVideo() {
        MoPubRewardedVideos.loadNeverAnswers = true;
        // no banner: its layout moves the clock
        initSdk("{'mopub_appid':'a','mopub_videos':['v1'],'mopub_check_health':false}");
        // The hook is cleared right after the first load, so the reload fired by the 30000 ms load
        // timeout does answer.
        MoPubRewardedVideos.loadNeverAnswers = false;
        idleFor(29999);
        assertFalse(AdSdk.isVideoReady());
        idleFor(1);
        assertTrue(AdSdk.isVideoReady());
    }
}
