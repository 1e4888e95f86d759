/*
 * Checks, through AdSdk's script calls, how the AdColony network sets up, rotates, reloads and
 * caps its video and interstitial zones, and whether its activities get FLAG_SECURE.
 */
package app;

import static org.junit.Assert.*;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdViewActivity;
import com.adcolony.sdk.AdColonyInterstitialActivity;

import org.junit.Test;

import app.ads.AdSdk;

public class AdColonyAdsTest extends AdTestBase {
    @Test
    public void setupRegistersZonesOnceAndOnlyWithAnAppId() throws Exception {
        // Without adc_appid no zone is set up, so not even condition all finds an ad.
        initSdk("{'adc_videos':['v1'],'adc_fulls':['f1']}");
        assertFalse(hasVideo("all", ""));
        assertFalse(hasFull("all", ""));
        initSdk("{'adc_appid':'a','adc_videos':['v1'],'adc_fulls':['f1']}");
        // A second setup with an app id does not replace the zones: v1 and f1 stay, and v2 and f2
        // never appear.
        initSdk("{'adc_appid':'a','adc_videos':['v2'],'adc_fulls':['f2']}");
        assertTrue(hasVideo("include_ids", "v1"));
        assertFalse(hasVideo("include_ids", "v2"));
        assertTrue(hasFull("include_ids", "f1"));
        assertFalse(hasFull("include_ids", "f2"));
    }

    @Test
    public void videosRotateAndReportSuccessOnlyWhenRewarded() throws Exception {
        initSdk("{'adc_appid':'a','adc_videos':['v1','v2'],'adc_fulls':[]}");
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO)); // v1
        // The shown zone is loaded again only after 30 seconds.
        idleFor(30000); // v1 loaded again
        AdColony.closeNextShowWithoutRewardForTest();
        // Rotation moves on to v2, and closing it without a reward answers false.
        assertEquals(false, show(AdSdk::showAdVideo, VIDEO)); // v2
        assertTrue(hasVideo("include_ids", "v1"));
        assertFalse(hasVideo("include_ids", "v2"));
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        // The third show uses v1 again, and afterwards no zone has reloaded yet.
        assertFalse(AdSdk.isVideoReady());
    }

    @Test
    public void fullScreenReportsTrueOnClose() throws Exception {
        initSdk("{'adc_appid':'a','adc_videos':[],'adc_fulls':['f']}");
        assertTrue(AdSdk.isInterstitialReady());
        // An interstitial answers true once closed, and its zone is empty until it reloads.
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        assertFalse(AdSdk.isInterstitialReady());
    }

    @Test
    public void expiredAdsAreNotShownAndReload() throws Exception {
        initSdk("{'adc_appid':'a','adc_videos':['v'],'adc_fulls':['f']}");
        AdColony.expireAdsForTest();
        idle();
        assertFalse(AdSdk.isVideoReady());
        // An expired interstitial is not shown: the answer is false and it is requested at once,
        // while the expired video waits out the 30-second delay.
        assertEquals(false, show(AdSdk::showAdInterstitial, FULL)); // reloads
        assertTrue(AdSdk.isInterstitialReady());
        assertFalse(AdSdk.isVideoReady());
        idleFor(30000);
        assertTrue(AdSdk.isVideoReady());
    }

    @Test
    public void dailyAndInstanceCapsStopLoading() throws Exception {
        initSdk("{'adc_appid':'a','adc_videos':['v'],'adc_fulls':['f'],'adc_max_daily_video':1,'adc_max_full':1}");
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        assertEquals(true, show(AdSdk::showAdInterstitial, FULL));
        idleFor(30000);
        // With caps of 1, one show of each kind stops any further load; the video count is stored
        // under prefix A.
        assertFalse(hasVideo("all", ""));
        assertFalse(hasFull("all", ""));
        assertEquals("1", AdSdk.readStoredValue("A_video_show"));
    }

    @Test
    public void emptyZoneRetriesAfterTheFailDelayWhichConfigCanOnlyRaise() throws Exception {
        // adc_delay_fail 10000 is below the 30000 default and has no effect, while
        // adc_delay_complete 60000 raises the reload delay after a show.
        initSdk("{'adc_appid':'a','adc_videos':['v'],'adc_fulls':[''],'adc_delay_fail':10000,'adc_delay_complete':60000}");
        assertEquals(true, show(AdSdk::showAdVideo, VIDEO));
        idleFor(29999);
        assertEquals(1, logged("AdColony", "no fill"));
        idleFor(1);
        // The second no-fill comes exactly at 30000 ms.
        assertEquals(2, logged("AdColony", "no fill"));
        assertFalse(hasVideo("all", ""));
        // The video is back 60000 ms after the show; at 30000 ms it was not.
        idleFor(30000);
        assertTrue(hasVideo("all", ""));
    }

    @Test
    public void adColonyActivitiesAreSecure() {
        initSdk("{'adc_appid':'a','adc_videos':[],'adc_fulls':[]}");
        // AdColony's activities get FLAG_SECURE; the game's own activity does not.
        assertTrue(secure(AdColonyInterstitialActivity.class));
        assertTrue(secure(AdColonyAdViewActivity.class));
        assertFalse(secure(AppActivity.class));
    }

    @Test
    public void secureCanBeTurnedOff() {
        initSdk("{'adc_appid':'a','adc_videos':[],'adc_fulls':[],'adc_activity_secure':false}");
        // adc_activity_secure false leaves the flag off.
        assertFalse(secure(AdColonyInterstitialActivity.class));
    }
}
