/*
 * Wraps one MoPubInterstitial for an ad unit and keeps it loaded. It retries after failures and
 * dismissals, using delays from MoPubInitializer, and when checkHealth is on it reloads on a
 * jittered 30-second heartbeat. The showing flag links show() to the later listener callbacks, so
 * the outcome of a successful SDK show is sent to AdSdk.notifyInterstitialShown when that callback
 * arrives.
 */
package ads.mopub;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import app.ads.AdEventListener;
import app.ads.AdSdk;
import app.ads.Logger;

public class MoPubInterstitialAd implements MoPubInterstitial.InterstitialAdListener, AdEventListener {
    private final String adUnitId;
    private final Activity activity;
    private MoPubInterstitial interstitial;
    /**
     * True from a successful SDK show() until the next loaded, failed or dismissed callback
     * reports the outcome.
     */
    private volatile boolean showing = false;

    public MoPubInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        createInterstitial();
    }

    /**
     * Destroys any previous instance first. The listener and test extras are attached before the
     * first load.
     */
    public void createInterstitial() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(this);
        MoPubInitializer.applyTestDevices(interstitial);
        load();
        if (MoPubInitializer.checkHealth) {
            // The jitter lies between -15000 and +15000 ms, so the first check comes 15 to 45 s
            // after creation. Example: Math.random() of 0.8 gives 0.3 × 30000 = 9000, so the first
            // check runs at 39000 ms.
            scheduleHealthCheck((int) ((Math.random() - 0.5) * 30000.0));
        }
    }

    /**
     * Each run first reschedules itself with zero jitter, so after the first check it repeats
     * every 30 seconds.
     */
    public void scheduleHealthCheck(int jitter) {
        //30s check again
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("MBInterstitial checkHealth:" + adUnitId);
                scheduleHealthCheck(0);
                AdSdk.updateInterstitialReady();
                load();
            }
        }, jitter + 30000);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void load() {
        // Loading always happens on the main thread; calls from other threads are posted to the
        // main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadIfNeeded();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadIfNeeded();
                }
            });
        }
    }

    public void loadIfNeeded() {
        // Retries and health checks request nothing while an ad is already ready.
        if (!isReady()) {
            interstitial.load();
        }
    }

    @Override
    public boolean isReady() {
        return interstitial.isReady();
    }

    @Override
    public void show() {
        Logger.debug("MBInterstitial show:" + adUnitId);
        // When nothing is ready, or the SDK's show returns false, failure is reported at once and
        // showing ends up false.
        if (isReady()) {
            showing = true;
            if (!interstitial.show()) {
                showing = false;
                AdSdk.notifyInterstitialShown(false);
            }
        } else {
            AdSdk.notifyInterstitialShown(false);
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Logger.debug("MBInterstitial成功:" + adUnitId);
        updateReady();
        // Any pending show is reported as false here; only onInterstitialDismissed reports true.
        notifyShowResult(false);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Logger.debug("MBInterstitial加载失败:" + adUnitId);
        // Retries after delayFailMs, which is 30 s unless the config raised it.
        retryLoadAfter(MoPubInitializer.delayFailMs);
        notifyShowResult(false);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial mpInterstitial) {
        AdSdk.logEvent("AD_INTERSTITIAL_SHOW", 1.0F);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        AdSdk.logEvent("AD_INTERSTITIAL_CLICK", 1.0F);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Logger.debug("MBInterstitial  Dismissed:" + adUnitId);
        // Reloads after delayCompleteFullMs (at least 1 s) and reports the pending show as
        // successful.
        retryLoadAfter(MoPubInitializer.delayCompleteFullMs);
        notifyShowResult(true);
    }

    private void updateReady() {
        AdSdk.updateInterstitialReady();
    }

    private void retryLoadAfter(int delayMs) {
        // AdSdk refreshes its ready state at once, not after the delay.
        updateReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delayMs);
    }

    private void notifyShowResult(boolean result) {
        if (showing) {
            AdSdk.notifyInterstitialShown(result);
            // Cleared after reporting, so a repeated callback does not report the same show twice.
            showing = false;
        }
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }
}
