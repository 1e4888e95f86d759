/*
 * Holds one AdMob interstitial for a single unit id and keeps it loaded: it loads on creation,
 * after a failed load once failRetryDelayMs has passed, and after a close once completeFullDelayMs
 * has passed. Loads run on the main thread. They are skipped while a request is pending or an ad
 * is loaded, when the daily interstitial limit is reached, or when this object's show count has
 * hit maxFullTimes.
 */
package app.ads2;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.ads.AdEventListener;
import app.ads.AdSdk;
import app.ads.Logger;

public class GoogleInterstitialAd extends AdListener implements AdEventListener {
    private final InterstitialAd interstitialAd;
    private final String adUnitId;
    private final Activity activity;

    /**
     * Counts shows by this object only and never resets; with maxFullTimes 7, the reload posted
     * after the seventh close returns early, and no further load starts.
     */
    private volatile int shownCount = 0;

    public GoogleInterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.interstitialAd = new InterstitialAd(activity);
        this.interstitialAd.setAdUnitId(this.adUnitId);
        this.interstitialAd.setAdListener(this);
        load();
    }

    @Override
    public String getNetworkName() {
        return "google";
    }

    @Override
    public void onAdClicked() {
        AdSdk.logEvent("AD_INTERSTITIAL_CLICK", 1f);
        GoogleAdManager.onAdClicked();
    }


    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public void load() {
        // Callers off the main thread have the checks and the load posted to AdSdk's main handler.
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
        if (shownCount >= GoogleAdManager.maxFullTimes) {
            Logger.debug("GIntersitial is max times:" + shownCount);
            return;
        }
        if (GoogleAdManager.isInterstitialDailyLimitReached()) {
            Logger.debug("GIntersitial is daily max times");
            return;
        }
        // Avoids a second request while one is pending or an ad is already waiting to be shown.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        AdSdk.logEvent("M_F_LOAD", 1f);
        interstitialAd.loadAd(GoogleAdManager.createAdRequest(activity));
    }

    @Override
    public boolean isReady() {
        return interstitialAd.isLoaded();
    }

    /**
     * 如果还没有准备好，那么不会显示
     */
    @Override
    public void show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.debug("GIntersitial show, adId:" + adUnitId);
            // Counted before show; nothing happens when no ad is loaded.
            shownCount++;
            interstitialAd.show();
            AdSdk.logEvent("M_F_SHOW", 1f);
            GoogleAdManager.onInterstitialShown();
        }
    }

    @Override
    public void onAdOpened() {
        AdSdk.logEvent("AD_INTERSTITIAL_SHOW", 1f);
    }

    @Override
    public void onAdClosed() {
        Logger.debug("GIntersitial onAdClosed, adId:" + adUnitId);
        // Every close reports true to AdSdk and then asks it to recompute readiness before the
        // delayed reload has run.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, GoogleAdManager.completeFullDelayMs);
        // Notify
        AdSdk.notifyInterstitialShown(true);
        AdSdk.updateInterstitialReady();
        AdSdk.logEvent("M_F_COMPLETE", 1f);
    }

    @Override
    public void onAdLoaded() {
        Logger.debug("GIntersitial onAdLoaded, adId:" + adUnitId);
        AdSdk.updateInterstitialReady();
        AdSdk.logEvent("M_F_LOAD_S", 1f);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug("GIntersitial onAdFailedToLoad, adId:" + adUnitId + ", err=" + errorCode);
        // Readiness is refreshed on failure too, so AdSdk sees that this unit has nothing loaded.
        AdSdk.updateInterstitialReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, GoogleAdManager.failRetryDelayMs);
        AdSdk.logEvent("M_F_LOAD_F", 1f);
    }
}
