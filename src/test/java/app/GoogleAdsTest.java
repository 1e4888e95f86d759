/*
 * Checks how AdSdk drives Google rewarded, interstitial and banner units from the JSON config
 * given to initSdk. The tests cover setup only with google_appid and only once, success reporting,
 * banner placement and visibility by name, show caps, retry delays, waterfalls and the secure flag
 * on the ad screen. Tests set MobileAds hooks that force a skipped reward or no fill, move the
 * main looper clock to fire scheduled reloads, and count load attempts in the GoogleMobileAds log.
 * The after-hook clears those hooks so a forced skip or no-fill cannot reach the next test.
 */
package app;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

import app.ads.AdSdk;

public class GoogleAdsTest extends AdTestBase {
    @After
    public void resetHooks() {
        MobileAds.rewardedUserSkips = false;
        MobileAds.noFillUnitsForTest.clear();
    }

    static int loads(String kind, String id) {
        // The colon ends the id, so lines for an id such as v1 are not counted under v or under an
        // empty id.
        return logged("GoogleMobileAds", kind + " load " + id + ":");
    }

    @Test
    public void setupRegistersUnitsOnceAndOnlyWithAnAppId() throws Exception {
        // Without google_appid nothing is registered, so no video is found and an interstitial
        // show reports false.
        initSdk("{'google_videos':['v1'],'google_fulls':['f1']}");
        assertFalse(hasVideo("all", ""));
        assertEquals(false, show(AdSdk::showAdInterstitial, FULL));
        initSdk("{'google_appid':'g','google_videos':['v1'],'google_fulls':['f1'],'google_banners':[{'type':'google','name':'b','id':'b1'}]}");
        // This second config is ignored because setup runs once, so v1, f1 and one banner remain
        // from the first.
        initSdk("{'google_appid':'g','google_videos':['v2'],'google_fulls':['f2'],'google_banners':[{'type':'google','name':'c','id':'b2'}]}");
        assertTrue(hasVideo("include_ids", "v1"));
        assertFalse(hasVideo("include_ids", "v2"));
        assertTrue(hasFull("include_ids", "f1"));
        assertFalse(hasFull("include_ids", "f2"));
        assertEquals(1, AdSdk.getContentLayout().getChildCount());
    }

    @Test
    public void videoReportsSuccessOnlyWhenRewarded() throws Exception {
        initSdk("{'google_appid':'g','google_videos':['v']}");
        assertTrue(AdSdk.isVideoReady());
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        // The reload asked for by this failed show is what makes a video available again on the
        // next line.
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO)); // none ready: reload
        assertTrue(hasVideo("all", ""));
        MobileAds.rewardedUserSkips = true;
        // A reward the user skips makes the show report false, and after that show no video is
        // ready.
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO));
        assertFalse(AdSdk.isVideoReady());
    }

    @Test
    public void interstitialReportsTrueOnCloseAndFalseWhenNoneReady() throws Exception {
        initSdk("{'google_appid':'g','google_fulls':['f']}");
        assertTrue(AdSdk.isInterstitialReady());
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        assertEquals(false, show(AdSdk::showAdInterstitial, FULL)); // none ready: reload
        // The failed show before it had asked for a reload, so this third show succeeds.
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        assertFalse(AdSdk.isInterstitialReady());
    }

    @Test
    public void bannersSitTopOrBottomAndShowAndHideByName() throws Exception {
        initSdk("{'google_appid':'g','google_banners':[{'type':'google','name':'t','id':'b1','layout':'top'},{'type':'google','name':'b','id':'b2'}]}");
        ViewGroup layout = AdSdk.getContentLayout();
        View top = layout.getChildAt(0), bottom = layout.getChildAt(1);
        // The banner with layout "top" aligns to the parent top; a banner with no layout aligns to
        // the bottom.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) top.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bottom.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Closing by name hides only that banner and uses INVISIBLE, so it keeps its space in the
        // layout.
        AdSdk.notifyAdClosed("t");
        idle();
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        AdSdk.notifyAdOpened("t");
        // A name that matches no banner leaves both as they are.
        AdSdk.notifyAdClosed("nope");
        idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        AdSdk.closeAllAds();
        idle();
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
    }

    @Test
    public void dailyAndInstanceCapsStopLoading() throws Exception {
        // After one show of each, google_max_video 1 and google_max_daily_full 1 stop any further
        // load, so 30000 ms later each unit still counts one load.
        initSdk("{'google_appid':'g','google_videos':['v'],'google_fulls':['f'],'google_max_video':1,'google_max_daily_full':1}");
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        idleFor(30000);
        assertEquals(1, loads("rewarded video", "v"));
        assertEquals(1, loads("interstitial", "f"));
        // The daily full count is kept as a stored string under M_full_show.
        assertEquals("1", AdSdk.readStoredValue("M_full_show"));
    }

    @Test
    public void emptyIdsRetryAfterTheFailDelayWhichConfigCanOnlyRaise() throws Exception {
        // Empty ids fail to load, so every retry here comes from the fail delay; google_delay_fail
        // 10000 is lower than the 30000 ms the counts below show, while google_delay_complete
        // 60000 is honored.
        initSdk("{'google_appid':'g','google_videos':[''],'google_fulls':['','f'],'google_banners':[{'type':'google','name':'b','id':''}],"
                + "'google_delay_fail':10000,'google_delay_complete':60000}");
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        idleFor(5000);
        // The empty banner id is tried twice within 5000 ms, so banner retries do not wait for the
        // 30000 ms delay.
        assertEquals(2, loads("banner", ""));
        idleFor(24999);
        assertEquals(1, loads("rewarded video", ""));
        assertEquals(1, loads("interstitial", ""));
        // The second attempt lands at exactly 30000 ms (5000 + 24999 + 1), so the configured 10000
        // did not shorten the wait.
        idleFor(1);
        assertEquals(2, loads("rewarded video", ""));
        assertEquals(2, loads("interstitial", ""));
        idleFor(29999);
        assertEquals(1, loads("interstitial", "f"));
        idleFor(1);
        // f was shown at time 0 and is reloaded at exactly 60000 ms (30000 + 29999 + 1), the
        // raised complete delay.
        assertEquals(2, loads("interstitial", "f"));
    }

    @Test
    public void waterfallsMoveOnWrapSlowlyAndRestartAfterAShow() throws Exception {
        MobileAds.noFillUnitsForTest.addAll(Arrays.asList("v1", "f1"));
        initSdk("{'google_appid':'g','google_videos_waterfall':['v1','','v2'],'google_fulls_waterfall':['f1','f2']}");
        // v1 and f1 find no fill, so nothing is ready right after init.
        assertFalse(hasVideo("all", ""));
        idleFor(1000);
        // Within 1000 ms the waterfall moves past v1 and the empty entry to v2, and past f1 to f2.
        assertTrue(hasVideo("include_ids", "v2"));
        assertTrue(hasFull("include_ids", "f2"));
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        MobileAds.noFillUnitsForTest.addAll(Arrays.asList("v2", "f2"));
        idleFor(31000); // first unit after the show, then the next
        // After the shows each waterfall starts again at its first unit, so v1 and f1 count a
        // second load, and v2 and f2, now without fill too, count theirs.
        assertEquals(2, loads("rewarded video", "v1"));
        assertEquals(2, loads("rewarded video", "v2"));
        assertEquals(2, loads("interstitial", "f1"));
        assertEquals(2, loads("interstitial", "f2"));
        idleFor(29999);
        assertEquals(2, loads("rewarded video", "v1"));
        idleFor(1);
        // Past the end of the list the waterfall waits before wrapping, and the third v1 attempt
        // comes exactly 61000 ms after the shows.
        assertEquals(3, loads("rewarded video", "v1"));
        assertEquals(3, loads("interstitial", "f1"));
    }

    @Test
    public void adActivityIsSecure() {
        initSdk("{'google_appid':'g'}");
        // Only the ad screen gets the secure flag; the game's own activity does not.
        assertTrue(secure(AdActivity.class));
        assertFalse(secure(AppActivity.class));
    }

    @Test
    public void secureCanBeTurnedOff() {
        initSdk("{'google_appid':'g','google_activity_secure':false}");
        assertFalse(secure(AdActivity.class));
    }
}
