package app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.ads.AdSdk;

/**
 * Plays the game script's part: starts the app, hands AdSdk example/config.json, then shows a
 * video and an interstitial, opens and closes a banner, asks for the offerwall and starts a
 * purchase, printing every event the game hears. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index of the first bridge log line not yet printed, so each step prints only what its own
     * call added.
     */
    private int printed;

    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The path is relative to the working directory, so the example has to run from the
        // project root.
        AdSdk.initSdk(new String(Files.readAllBytes(Paths.get("example/config.json")), "UTF-8"));
        step("initSdk");
        System.out.println("video ready: " + AdSdk.isVideoReady() + ", interstitial ready: " + AdSdk.isInterstitialReady());
        AdSdk.showAdVideo();
        step("showAdVideo");
        AdSdk.showAdInterstitial();
        step("showAdInterstitial");
        AdSdk.notifyAdOpened("top_banner");
        AdSdk.notifyAdClosed("bottom_banner");
        step("notifyAdOpened(top_banner), notifyAdClosed(bottom_banner)");
        System.out.println("offerwall ready: " + AdSdk.isPlacementReady("offerwall"));
        AdSdk.openPlacement("offerwall");
        step("openPlacement(offerwall)");
        AdSdk.recordInAppPrice("coins_100", 0.99f);
        step("recordInAppPrice(coins_100)");
    }

    private void step(String call) {
        // Runs the work posted to the main thread first, so the events a call triggers are logged
        // before they are read.
        shadowOf(getMainLooper()).idle();
        System.out.println("> " + call);
        List<ShadowLog.LogItem> heard = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        for (; printed < heard.size(); printed++) {
            System.out.println("  game heard: " + heard.get(printed).msg);
        }
    }
}
