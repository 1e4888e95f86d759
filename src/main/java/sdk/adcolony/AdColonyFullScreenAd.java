/*
 * Wraps one AdColony full-screen zone: it requests an interstitial, holds it until shown, and
 * reloads after a close, an expiry or a failed request, using the delays from AdColonyAdapter.
 * Loads are forced onto the main thread, and readiness changes are reported to
 * AdSdk.updateInterstitialReady. The result of a show goes to AdSdk.notifyInterstitialShown.
 * Loading stops once this object's show count reaches maxFullTimes or the adapter reports the
 * daily full-screen cap.
 */
package sdk.adcolony;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import app.ads.AdEventListener;
import app.ads.AdSdk;
import app.ads.Logger;

public class AdColonyFullScreenAd extends AdColonyInterstitialListener implements AdEventListener {
    private final Activity activity;
    private final String placement;
    /**
     * Volatile because SDK callbacks and posted runnables write these fields; loading blocks a
     * second request while one is pending.
     */
    private volatile boolean loading = false;
    /**
     * Counts shows by this object only and is never reset, so with the default maxFullTimes of 7
     * this zone stops loading after its seventh show.
     */
    private volatile int showCount = 0;
    private volatile AdColonyInterstitial ad = null;
    private AdColonyAdOptions adOptions;

    public AdColonyFullScreenAd(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
        Logger.debug("[SDK] ADCFull create :" + this.placement);
        adOptions = new AdColonyAdOptions();
        // Loads during construction, so the zone starts requesting as soon as AdColonyAdapter
        // creates it.
        load();
    }

    @Override
    public String getAdUnitId() {
        return placement;
    }

    @Override
    public void load() {
        // Off-main-thread callers post to the main handler, so loadIfNeeded and its flag checks
        // always run on one thread.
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
        if (showCount >= AdColonyAdapter.maxFullTimes) {
            Logger.debug("ADCFull is max times:" + showCount);
            return;
        }
        if (AdColonyAdapter.isFullDailyLimitReached()) {
            Logger.debug("ADCFull is max daily times");
            return;
        }
        // Skips when a request is pending or a ready ad is held; ad is cleared first, so an ad
        // failing isReady is dropped before the new request.
        if (!loading && !isReady()) {
            Logger.debug("ADCFull preloadAdVideo:" + placement);
            loading = true;
            ad = null;
            AdColony.requestInterstitial(placement, this, adOptions);
            AdSdk.logEvent("A_F_LOAD", 1.0F);
        }
    }

    @Override
    public boolean isReady() {
        return null != ad && !ad.d();
    }

    @Override
    public void show() {
        // The show is counted before it starts; when nothing is ready, AdSdk is told at once that
        // no interstitial was shown.
        if (isReady()) {
            showCount++;
            ad.a();
            AdSdk.logEvent("A_F_SHOW", 1.0F);
            AdColonyAdapter.onFullShown();
        } else {
            AdSdk.notifyInterstitialShown(false);
        }
    }

    //------------- 广告事件 -------------

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        // Storing the ad and clearing loading lets isReady report it; AdSdk is then asked to
        // update readiness.
        this.ad = ad;
        loading = false;
        Logger.debug("[SDK] ADCFull onLoad Success:" + placement);
        AdSdk.updateInterstitialReady();
        AdSdk.logEvent("A_F_LOAD_S", 1.0F);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone errorInfo) {
        Logger.debug("[SDK] ADCFull onLoad Failed:" + placement);
        loading = false;
        ad = null;
        AdSdk.updateInterstitialReady();
        // Retries after failDelayMs; load checks the caps again, so retries stop without a message
        // once a cap is reached.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.failDelayMs);
        AdSdk.logEvent("A_F_LOAD_F", 1.0F);
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        loading = false;
        this.ad = null;
        AdSdk.updateInterstitialReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.fullCompleteDelayMs);
        // Expiry is reported to AdSdk as an interstitial that was not shown, besides refreshing
        // readiness.
        AdSdk.notifyInterstitialShown(false);
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {

    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        Logger.debug("[SDK] ADCFull onClose:" + placement);
        // Reports a successful show before clearing the ad; the next load waits
        // fullCompleteDelayMs after the close.
        AdSdk.notifyInterstitialShown(true);
        this.ad = null;
        //使用同一场景ID加载全屏广告
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.fullCompleteDelayMs);
        AdSdk.updateInterstitialReady();
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        // Only counts the click toward the daily full-screen click cap.
        AdColonyAdapter.onFullClicked();
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {

    }

    @Override
    public String getNetworkName() {
        return "adcolony";
    }
}
