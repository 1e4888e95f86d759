package app;

import android.app.Activity;
import android.view.WindowManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.ads.AdSdk;

/** Asks AdSdk as the script does and reads what the game heard. */
public abstract class AdTestBase extends GameTestBase {
    /**
     * The keys of the answers the game hears for a video show and an interstitial show.
     */
    static final String VIDEO = "VIDEO_SHOW_CB", FULL = "INTERSTITIAL_SHOW_CB";

    static boolean hasVideo(String condition, String names) throws Exception {
        AdSdk.hasAdVideoByCondition(condition, names);
        idle();
        return heard("VIDEO_HAS_CB").getBoolean("success");
    }

    static boolean hasFull(String condition, String names) throws Exception {
        AdSdk.hasAdInterstitialByCondition(condition, names);
        idle();
        return heard("INTERSTITIAL_HAS_CB").getBoolean("success");
    }

    /** Runs a show call; the success of the one answer the game heard for key, null if none. */
    static Boolean show(Runnable call, String key) throws Exception {
        // Counting first tells a new answer apart from one left by an earlier call.
        int before = heardAll(key).size();
        call.run();
        idle();
        List<JSONObject> all = heardAll(key);
        // null means the call produced no answer at all, and a Boolean assert can tell that apart
        // from false.
        return all.size() == before ? null : all.get(all.size() - 1).getBoolean("success");
    }

    static boolean secure(Class<? extends Activity> c) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        // The flags are read after setup, once onCreate has run.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** How many log lines of the SDK's tag start with start. */
    static int logged(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            // This is a prefix match, so longer messages that start with start count too.
            n += i.msg.startsWith(start) ? 1 : 0;
        }
        return n;
    }
}
