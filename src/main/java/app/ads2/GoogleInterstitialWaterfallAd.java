/*
 * Keeps one interstitial loaded from an ordered list of unit ids, tried in priority order. It
 * holds one InterstitialAd per id, all reporting to this single listener, plus a cursor naming the
 * one that is loaded, checked and shown; every callback is attributed to the current one. A failed
 * load moves the cursor on and retries quickly, a failure on the last id wraps to the first and
 * waits the long fail delay, and a close resets to the first id before the delayed reload. Show
 * caps and daily limits work as for a single interstitial.
 */
package app.ads2;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import app.ads.AdEventListener;
import app.ads.AdSdk;
import app.ads.Logger;

public class GoogleInterstitialWaterfallAd extends AdListener implements AdEventListener {
    private final InterstitialAd[] ads;
    private final String[] adUnitIds;
    private final Activity activity;
    private volatile InterstitialAd currentAd;
    /**
     * currentAd is always ads[currentIndex]; resetToFirst and advanceToNext update both together,
     * and the array must be non-empty because index 0 is read.
     */
    private volatile int currentIndex;
    private volatile int shownCount = 0;

    public GoogleInterstitialWaterfallAd(Activity activity, String[] adUnitIds) {
        this.activity = activity;
        this.adUnitIds = adUnitIds;
        // Create array
        ads = new InterstitialAd[adUnitIds.length];

        for (int i = 0; i < adUnitIds.length; i++) {
            InterstitialAd ad = new InterstitialAd(activity);
            ad.setAdUnitId(adUnitIds[i]);
            ad.setAdListener(this);
            ads[i] = ad;
        }

        // Set index

        resetToFirst();
        // Load
        load();
    }

    /**
     * 重置到第一个
     */
    private void resetToFirst() {
        currentIndex = 0;
        currentAd = ads[currentIndex];
    }

    /**
     * 切换到下一个，已经走到最后一个时重置到第一个
     *
     * @return 是否已经走到最后一个
     */
    private boolean advanceToNext() {
        // Example with three ids: a failure on index 0 moves to 1 and returns false; a failure on
        // index 2 wraps to 0 and returns true, marking a full pass.
        if (currentIndex < ads.length - 1) {
            currentIndex++;
            currentAd = ads[currentIndex];
            return false;
        } else {
            resetToFirst();
            return true;
        }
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
        // Reports the id at the cursor, which moves as the waterfall advances and resets on close,
        // so it can differ from the id last shown.
        return currentAd.getAdUnitId();
    }

    @Override
    public void load() {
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
        // Only the current ad is checked, so another ad in the array that finished loading earlier
        // is not considered here or in isReady.
        if (currentAd.isLoading() || currentAd.isLoaded()) {
            return;
        }

        AdSdk.logEvent("M_F_LOAD", 1f);
        currentAd.loadAd(GoogleAdManager.createAdRequest(activity));
    }

    @Override
    public boolean isReady() {
        return currentAd.isLoaded();
    }

    /**
     * 如果还没有准备好，那么不会显示
     */
    @Override
    public void show() {
        if (currentAd != null && currentAd.isLoaded()) {
            Logger.debug("GIntersitial show, adId:" + currentAd.getAdUnitId());
            shownCount++;
            currentAd.show();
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
        Logger.debug("GIntersitial onAdClosed, adId:" + currentAd.getAdUnitId());
        // Reset before the delayed reload so the next cycle starts again from the highest-priority
        // id.
        resetToFirst();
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
        Logger.debug("GIntersitial onAdLoaded, adId:" + currentAd.getAdUnitId());
        AdSdk.updateInterstitialReady();
        AdSdk.logEvent("M_F_LOAD_S", 1f);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug("GIntersitial onAdFailedToLoad, adId:" + currentAd.getAdUnitId() + ", err=" + errorCode);
        AdSdk.updateInterstitialReady();
        // Waterfall advance to next
        boolean complete = advanceToNext();
        // With default delays and three failing ids, the waits are 1000, 1000 and then 30000 ms
        // before index 0 is tried again.
        int delayMs = complete ? GoogleAdManager.failRetryDelayMs : GoogleAdManager.shortRetryDelayMs;
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delayMs);
        AdSdk.logEvent("M_F_LOAD_F", 1f);
    }
}
