/*
 * Tests the daily caps, first through AdSdk with the google network and then on AdLimiter directly
 * against the stored counts.
 */
package app;

import static app.ConditionTest.logged;
import static org.junit.Assert.*;

import org.junit.Test;

import app.ads.AdSdk;
import app.ads.limit.AdLimiter;

public class AdLimiterTest extends GameTestBase {

    @Test
    public void aDailyVideoCapStopsLoadingUntilANewDay() throws Exception {
        // Google's cap of one daily video: the show is counted and the zone is not loaded again,
        // so the second show answers false and only one load event is logged.
        initSdk("{google_appid:'g',google_videos:['gv'],google_max_daily_video:1}");
        AdSdk.showAdVideo();
        idleFor(30000);
        AdSdk.showAdVideo();
        idle();
        assertTrue(heardAll("VIDEO_SHOW_CB").get(0).getBoolean("success"));
        assertFalse(heard("VIDEO_SHOW_CB").getBoolean("success"));
        assertEquals(1, logged("M_V_LOAD"));

        // A past day under prefix M makes the next refresh reset the counts, which allows a second
        // load.
        AdSdk.storeValue("M_day", "20000101");
        AdSdk.refreshVideoAds();
        idle();
        AdSdk.showAdVideo();
        idle();
        assertEquals(2, logged("M_V_LOAD"));
        assertTrue(heard("VIDEO_SHOW_CB").getBoolean("success"));
    }

    @Test
    public void showsReachTheLimitPerKindAndPrefixAndSurviveANewInstance() {
        // Caps are 2 video shows, 5 video clicks, 1 full show and 5 full clicks, so shows alone
        // reach each cap.
        AdLimiter limiter = new AdLimiter("T", 2, 5, 1, 5);
        assertFalse(limiter.isVideoLimitReached());
        limiter.recordVideoShow();
        assertFalse(limiter.isVideoLimitReached());
        limiter.recordVideoShow();
        assertTrue(limiter.isVideoLimitReached());
        assertFalse(limiter.isFullLimitReached());
        limiter.recordFullShow();
        assertTrue(limiter.isFullLimitReached());

        // A new limiter with the same prefix reads the same stored counts, and a refresh on the
        // same day keeps them; prefix U starts at zero.
        AdLimiter next = new AdLimiter("T", 2, 5, 1, 5);
        next.refresh();
        assertTrue(next.isVideoLimitReached() && next.isFullLimitReached());
        assertFalse(new AdLimiter("U", 2, 5, 1, 5).isVideoLimitReached());
    }

    @Test
    public void clicksReachTheLimit() {
        // Clicks count against their own caps: 1 video click reaches a cap of 1, while a full cap
        // of 2 needs two clicks.
        AdLimiter limiter = new AdLimiter("T", 5, 1, 5, 2);
        limiter.recordVideoClick();
        assertTrue(limiter.isVideoLimitReached());
        limiter.recordFullClick();
        assertFalse(limiter.isFullLimitReached());
        limiter.recordFullClick();
        assertTrue(limiter.isFullLimitReached());
    }

    @Test
    public void aNewDayStartsNewCounts() {
        AdLimiter limiter = new AdLimiter("T", 2, 1, 1, 1);
        limiter.recordVideoShow();
        limiter.recordFullClick();
        // Moving the day back makes the next record reset all four counts, so the video count
        // becomes 1 of 2 and the full click count 0 of 1.
        AdSdk.storeValue("T_day", "20000101");
        limiter.recordVideoShow();
        assertFalse(limiter.isVideoLimitReached());
        assertFalse(limiter.isFullLimitReached());
    }
}
