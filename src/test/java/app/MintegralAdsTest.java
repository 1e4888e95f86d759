/*
 * Checks the Mintegral reward and interstitial video path of AdSdk: registration of
 * placement##unit entries, success reporting from the completion flag, show failures, daily and
 * instance caps, and complete delays that config can only raise. Hooks on the two Mintegral
 * handler classes force a close without reward or a failed show, and the after-hook resets them.
 * Tests advance the main looper clock by 30000 ms to let a reload after a show or close run before
 * the next show.
 */
package app;

import static org.junit.Assert.*;

import com.mintegral.msdk.activity.MTGCommonActivity;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;

import org.junit.After;
import org.junit.Test;

import app.ads.AdSdk;

public class MintegralAdsTest extends AdTestBase {
    /**
     * Each entry is placement##unit; 'bad' has no separator and is skipped. The JSON is left open
     * so tests can append keys before adding the closing brace.
     */
    private static final String CFG = "{'mtg_appid':'a','mtg_appkey':'k','mtg_videos':['bad','p##u'],"
            + "'mtg_fulls':['pf##uf']";

    @After
    public void resetHooks() {
        MTGRewardVideoHandler.closeWithoutReward = false;
        MTGRewardVideoHandler.failShow = false;
        MTGInterstitialVideoHandler.failShow = false;
    }

    @Test
    public void initRegistersPlacementUnitsSkippingBadEntriesOnce() throws Exception {
        initSdk(CFG + "}");
        assertTrue(hasVideo("include_ids", "u"));
        assertTrue(hasFull("include_ids", "uf"));
        // Registration happens once, so the changed unit u2 from the second init is never
        // registered.
        initSdk(CFG.replace("p##u", "p##u2") + "}");
        assertFalse(hasVideo("include_ids", "u2"));
    }

    @Test
    public void interstitialsRegisterWithoutAVideoList() throws Exception {
        initSdk("{'mtg_appid':'a','mtg_appkey':'k','mtg_fulls':['pf##uf']}");
        assertTrue(hasFull("include_ids", "uf"));
    }

    @Test
    public void videoSuccessFollowsCompletionFlag() throws Exception {
        initSdk(CFG + "}");
        // After the show the only video is used up until it reloads.
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        assertFalse(AdSdk.isVideoReady());
        MTGRewardVideoHandler.closeWithoutReward = true;
        idleFor(30000); // reloaded after the close
        // With closeWithoutReward set, the completion flag stays false and the show reports
        // failure.
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO));
        MTGRewardVideoHandler.failShow = true;
        idleFor(30000);
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO));
    }

    @Test
    public void videoByConditionMatchesNetwork() throws Exception {
        initSdk(CFG + "}");
        // Excluding the mintegral type leaves no video, while including it shows one.
        assertFalse(hasVideo("exclude_types", "mintegral"));
        assertEquals(true, show(() -> AdSdk.showAdVideoByCondition("include_types", "mintegral"), VIDEO));
    }

    @Test
    public void interstitialTrueOnCloseFalseOnShowFailure() throws Exception {
        initSdk(CFG + "}");
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        assertFalse(AdSdk.isInterstitialReady());
        MTGInterstitialVideoHandler.failShow = true;
        idleFor(30000);
        assertEquals(false, show(AdSdk::showAdInterstitial, FULL));
    }

    @Test
    public void capsStopLoadingUntilANewDay() throws Exception {
        initSdk(CFG + ",'mtg_max_daily_video':1,'mtg_max_full':1}");
        AdSdk.showAdVideo();
        AdSdk.showAdInterstitial();
        idleFor(30000);
        assertEquals("1", AdSdk.readStoredValue("MTG_video_show"));
        assertFalse(hasVideo("all", "") || hasFull("all", ""));
        // Storing an older MTG_day makes the next check count as a new day and resets the caps.
        AdSdk.storeValue("MTG_day", "20000101");
        assertFalse(hasVideo("all", "")); // nothing was loaded under the cap
        AdSdk.refreshVideoAds();
        idle();
        // Refreshing under a new day loads again and finds a video.
        assertTrue(hasVideo("all", ""));
    }

    @Test
    public void completeDelaysCanOnlyBeRaised() throws Exception {
        // mtg_delay_complete_video 5000 is below the effective delay, so both reloads wait the
        // full 40000 ms: none at 39999 ms and both at 40000 ms.
        initSdk(CFG + ",'mtg_delay_complete':40000,'mtg_delay_complete_video':5000}");
        AdSdk.showAdVideo();
        AdSdk.showAdInterstitial();
        idle();
        idleFor(39999);
        assertFalse(hasVideo("all", "") || hasFull("all", ""));
        idleFor(1);
        assertTrue(hasVideo("all", "") && hasFull("all", ""));
    }

    @Test
    public void adScreensGetFlagSecure() {
        initSdk(CFG + "}");
        // Both Mintegral ad screens get the secure flag, and mtg_activity_secure false turns it
        // off.
        assertTrue(secure(MTGRewardVideoActivity.class));
        assertTrue(secure(MTGCommonActivity.class));
        assertFalse(secure(AppActivity.class));
    }

    @Test
    public void activitySecureFalseTurnsItOff() {
        initSdk(CFG + ",'mtg_activity_secure':false}");
        assertFalse(secure(MTGRewardVideoActivity.class));
    }
}
