/*
 * Wraps one Mintegral interstitial-video handler for a single placement and unit, acting both as
 * its SDK listener and as an AdSdk ad source. The constructor starts the first load, and load
 * always runs loadIfNeeded on the main thread. A per-instance session count and the shared daily
 * cap in MintegralAds gate both loading and readiness. A load failure, a show failure or a close
 * each schedules a reload after a delay taken from MintegralAds, and outcomes reach AdSdk through
 * notifyInterstitialShown and updateInterstitialReady.
 */
package ad.mintegral;

import android.app.Activity;
import android.os.Looper;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import app.ads.AdEventListener;
import app.ads.AdSdk;
import app.ads.Logger;

public class MintegralInterstitial implements InterstitialVideoListener,AdEventListener {

    private final Activity activity;
    private final String placementId;
    private final String unitId;
    private final MTGInterstitialVideoHandler handler;

    /**
     * Volatile so that writes made in SDK callbacks are visible to the main-thread checks.
     * isLoading blocks a second request while one is outstanding.
     */
    private volatile boolean isLoading = false;
    /**
     * Never reset, so the session cap lasts for this instance's whole life.
     */
    private volatile int sessionShowCount = 0;

    public MintegralInterstitial(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.placementId = placementId;
        this.unitId = unitId;
        handler = new MTGInterstitialVideoHandler(activity, placementId, unitId);
        handler.playVideoMute(2);
        handler.setInterstitialVideoListener(this);
        Logger.debug("[SDK] MtgFull create :" + unitId);

        load();
    }

    @Override
    public String getNetworkName() {
        return "mintegral";
    }

    @Override
    public String getAdUnitId() {
        return unitId;
    }



    @Override
    public void load() {
        // Runs directly on the main looper and otherwise posts to AdSdk's main handler, so the
        // checks and handler.load always run on the main thread.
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
        if(isLimitReached()){
            Logger.debug("MtgFull ReachMaxTimes");
            return;
        }

        // isReady checks the caps again and then skips the request when an ad is already cached.
        if (isLoading || isReady()) {
            return;
        }


        Logger.debug("MtgFull preload:" + unitId);
        isLoading = true;
        handler.load();

        AdSdk.logEvent("MTG_F_LOAD",1.0F);
    }

    private boolean isLimitReached() {

        // For example, with maxFullTimes at 7, the seventh show makes this true. After that,
        // isReady is false and loads stop for good on this instance.
        if (sessionShowCount >= MintegralAds.maxFullTimes) {
            Logger.debug("MtgFull is max session times:" + sessionShowCount);
            return true;
        }

        if (MintegralAds.isFullDailyLimitReached()) {
            Logger.debug("MtgFull is max daily times");
            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        // A cached ad is reported as not ready once a cap is hit, so it cannot be shown past the
        // cap.
        if(isLimitReached()){
            return false;
        }
        return handler.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The count rises before the SDK shows anything, and onShowFail does not undo it, so a
            // failed show still uses up a session slot.
            sessionShowCount++;

            handler.show();
            AdSdk.logEvent("MTG_F_SHOW",1.0F);
            MintegralAds.recordFullShow();
        } else {
            AdSdk.notifyInterstitialShown(false);
        }
    }

    @Override
    public void onLoadSuccess(String placementId, String unitId) {

    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        isLoading = false;
        Logger.debug("[SDK] MtgFull onLoad Success:" + this.unitId);
        AdSdk.updateInterstitialReady();

        AdSdk.logEvent("MTG_F_LOAD_S",1.0F);
    }

    @Override
    public void onVideoLoadFail(String errorMsg) {
        Logger.debug("[SDK] MtgFull onLoad Fail:" + unitId + ", err=" + errorMsg);
        isLoading = false;
        AdSdk.updateInterstitialReady();

        // Retries after delayFail ms, at least 30000. load re-runs every check, so a cap hit in
        // the meantime stops the retry.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayFail);
        AdSdk.logEvent("MTG_F_LOAD_F",1.0F);
    }

    @Override
    public void onShowFail(String s) {
        Logger.debug(" Mtg  onShowFail :" + unitId);
        isLoading = false;
        AdSdk.updateInterstitialReady();
        // The reload waits delayCompleteFull rather than delayFail, and the caller is then told no
        // ad was shown.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayCompleteFull);
        AdSdk.notifyInterstitialShown(false);
    }

    @Override
    public void onAdShow() {
        Logger.debug("[SDK] MtgFull onAdShow:" + unitId);
    }

    @Override
    public void onVideoAdClicked(String s, String s1) {
        MintegralAds.recordFullClick();
    }


    @Override
    public void onAdClose(boolean b) {
        Logger.debug("[SDK] MtgFull close:" +unitId);
        // The caller is told the ad was shown, whatever flag the SDK passes.
        AdSdk.notifyInterstitialShown(true);
        AdSdk.updateInterstitialReady();

        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayCompleteFull);
        AdSdk.logEvent("MTG_F_COMPLETE",1.0F);
    }

    @Override
    public void onVideoComplete(String s, String s1) {

    }

    @Override
    public void onEndcardShow(String s, String s1) {

    }

    @Override
    public void onAdCloseWithIVReward(boolean b, int i) {

    }
}
