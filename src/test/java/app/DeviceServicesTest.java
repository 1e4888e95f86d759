/*
 * Checks the device-level helpers of AdSdk that the game calls directly: the install id, stored
 * key-value strings, consent, clipboard, vibration, delayed runs, store and share intents, and
 * splash images. Each test starts from a freshly launched AppActivity whose app statics
 * GameTestBase has put back to their first values. A test calls AdSdk, advances the main looper
 * with idle or idleFor when the work is posted there, then reads the result from AdSdk or from
 * Robolectric shadows of the activity, vibrator or package manager. Calls that the engine makes
 * off the UI thread go through onGlThread.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.happy.fish.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.AdSdk;
import app.ads.DeviceUtil;

public class DeviceServicesTest extends GameTestBase {

    /** Runs the call on a thread without a Looper, as the engine's GL thread does. */
    private static <T> T onGlThread(java.util.concurrent.Callable<T> call) throws Exception {
        // One slot holds either the call's return value or the Throwable it threw, because the
        // worker thread does only one of the two.
        AtomicReference<Object> out = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                out.set(call.call());
            } catch (Throwable e) {
                out.set(e);
            }
        });
        t.start();
        // join waits for the worker to end, so out is set before it is read and the write is
        // visible to this thread.
        t.join();
        if (out.get() instanceof Throwable) {
            // The worker's failure is rethrown here on the test thread, because an exception left
            // on the worker would not fail the test.
            throw new AssertionError((Throwable) out.get());
        }
        @SuppressWarnings("unchecked") T r = (T) out.get();
        return r;
    }

    @Test
    public void installIdSurvivesANewLaunchEvenIfTheDeviceValuesChange() throws Exception {
        // The id is read once before the device values change, so it is the value a later launch
        // must reproduce.
        String id = AdSdk.getInstallId();
        assertFalse(id.isEmpty());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // These DeviceUtil statics are cleared by reflection, so the relaunch cannot reuse values
        // cached from the first launch; uniqueId goes back to an empty string and initialized to
        // false.
        for (String name : new String[]{"initialized", "uniqueId"}) {
            Field f = DeviceUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("uniqueId") ? "" : false);
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        // The same id after the ANDROID_ID change and a relaunch shows that the id is kept rather
        // than rebuilt from live device values.
        assertEquals(id, AdSdk.getInstallId());
    }

    @Test
    public void storedValuesRoundTripAreReplacedAndBlankKeysRefused() {
        assertNull(AdSdk.readStoredValue("level"));
        AdSdk.storeValue("level", "3");
        assertEquals("3", AdSdk.readStoredValue("level"));
        // A second store under the same key replaces the first value instead of adding another.
        AdSdk.storeValue("level", "4");
        assertEquals("4", AdSdk.readStoredValue("level"));
        // A whitespace-only key is refused, so nothing can be read back under it.
        AdSdk.storeValue(" ", "x");
        assertNull(AdSdk.readStoredValue(" "));
    }

    @Test
    public void consentAnswersFromTheStoredValue() {
        // Consent is false while nothing is stored under "consent", then follows the stored "true"
        // or "false" string.
        assertFalse(AdSdk.hasConsent());
        AdSdk.storeValue("consent", "true");
        assertTrue(AdSdk.hasConsent());
        AdSdk.storeValue("consent", "false");
        assertFalse(AdSdk.hasConsent());
    }

    @Test
    public void clipboardGivesBackTheCopiedTextOnTheGlThread() throws Exception {
        // Both the copy and the read run on the Looper-less thread, so the clipboard must work
        // from there and give the text back unchanged.
        assertEquals("code 42", onGlThread(() -> {
            AdSdk.copyToClipboard("code 42");
            return AdSdk.readClipboard();
        }));
    }

    @Test
    public void vibrateRunsForTheGivenSeconds() throws Exception {
        onGlThread(() -> {
            AdSdk.vibrate2(0.5f);
            return null;
        });
        // 0.5 seconds becomes 500 milliseconds on the shadow vibrator.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void runDelayedWaitsTheGivenSeconds() {
        // A one-element array lets the lambda set the flag, since a lambda cannot assign a local
        // variable.
        boolean[] ran = {false};
        AdSdk.runDelayed(() -> ran[0] = true, 2);
        // 2 seconds is 2000 ms, so the task is still pending at 1999 ms and runs at exactly 2000
        // ms.
        idleFor(1999);
        assertFalse(ran[0]);
        idleFor(1);
        assertTrue(ran[0]);
    }

    @Test
    public void openStoreOpensTheMarketOrTheWebWithoutAMarketApp() {
        AdSdk.openStore();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.happy.fish", market.getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.happy.fish";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a handler, through a browser entry registered for the same
        // ACTION_VIEW intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves throws, so the market
        // intent now fails and openStore must fall back to the web URL.
        shadowOf(activity.getApplication()).checkActivities(true);
        AdSdk.openStore();
        idle();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareTextStartsTheSendChooser() {
        AdSdk.shareText("text/plain", "my score");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, which carries the MIME type and
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void splashShowsTheNamedDrawableAndHideKeepsItWhileUnsupported() throws Exception {
        // An unknown drawable name gives resource id 0.
        assertEquals(0, AdSdk.getDrawableId("nope"));
        // Shown from the activity's own (UI) thread; only hideSplashImage hops onto it.
        AdSdk.showSplashImage("splash");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is the last child added to the content view.
        ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
        // The shadow records the resource id the drawable was created from, which ties the name
        // "splash" to R.drawable.splash.
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        AdSdk.hideSplashImage();
        idle();
        assertFalse(AdSdk.isSplashSupported());
        // Because splash is reported as unsupported, hiding leaves the image visible.
        assertEquals(View.VISIBLE, splash.getVisibility());
    }
}
