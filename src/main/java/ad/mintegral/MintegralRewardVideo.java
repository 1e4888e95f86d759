/*
 * Wraps one Mintegral rewarded-video handler for a single placement and unit, acting both as its
 * SDK listener and as an AdSdk video source. It mirrors the interstitial wrapper: the constructor
 * starts loading, loads are moved to the main thread, and the session cap maxVideoTimes plus the
 * shared daily video cap gate loading and readiness. Closing an ad reports whether it completed,
 * and each close, show failure or load failure schedules a reload after a delay taken from
 * MintegralAds.
 */
package ad.mintegral;

import android.app.Activity;
import android.os.Looper;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import app.ads.AdEventCallback;
import app.ads.AdSdk;
import app.ads.Logger;

public class MintegralRewardVideo implements RewardVideoListener,AdEventCallback {


    private final Activity activity;
    private final String placementId;
    private final String unitId;
    private final MTGRewardVideoHandler handler;

    /**
     * Volatile for visibility across SDK callback threads. isLoading prevents overlapping
     * requests.
     */
    private volatile boolean isLoading = false;
    /**
     * Never reset, so once it reaches maxVideoTimes this instance stops loading and reports not
     * ready for good.
     */
    private volatile int sessionShowCount = 0;

    public MintegralRewardVideo(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.placementId = placementId;
        this.unitId = unitId;
        handler = new MTGRewardVideoHandler(activity, placementId, unitId);
        handler.playVideoMute(2);
        handler.setRewardVideoListener(this);
        Logger.debug("[SDK] MtgVideo create:" + unitId);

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
        // On the main looper loadIfNeeded runs at once; from any other thread it is posted, so the
        // state checks and handler.load stay on the main thread.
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
            Logger.debug("MtgVideo ReachMaxTimes");
            return;
        }

        // Skips a request when one is in flight or an ad is cached. isReady re-checks the caps
        // first.
        if (isLoading || isReady()) {
            return;
        }

        Logger.debug("MtgVideo preloadAdVideo:" + unitId);
        isLoading = true;
        handler.load();

        AdSdk.logEvent("MTG_V_LOAD",1.0F);
    }

    private boolean isLimitReached() {

        // For example, with the default of 7, the seventh show makes this true for the rest of the
        // instance's life.
        if (sessionShowCount >= MintegralAds.maxVideoTimes) {
            Logger.debug("MtgVideo is max session times:" + sessionShowCount);
            return true;
        }

        if (MintegralAds.isVideoDailyLimitReached()) {
            Logger.debug("MtgVideo is max daily times");
            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        if(isLimitReached()){
            return false;
        }
        return handler.isReady();
    }

    @Override
    public void show() {
        // Unlike the interstitial, a show while not ready sends no notification to the caller.
        if (isReady()) {
            // Counted before the SDK plays anything, so a show that later fails still counts
            // toward the session cap.
            sessionShowCount++;

            handler.show("1");

            AdSdk.logEvent("MTG_V_SHOW",1.0F);
            MintegralAds.recordVideoShow();
        }
    }

    @Override
    public void onLoadSuccess(String s, String s1) {

    }

    @Override
    public void onVideoLoadSuccess(String placementId, String unitId) {
        isLoading = false;
        Logger.debug("[SDK] MtgVideo  onLoad Success:" + this.unitId);
        AdSdk.updateVideoReady();

        AdSdk.logEvent("MTG_V_LOAD_S",1.0F);
    }

    @Override
    public void onVideoLoadFail(String errorMsg) {
        Logger.debug("[SDK] MtgVideo onLoad Fail:" + unitId + ", err=" + errorMsg);
        isLoading = false;
        AdSdk.updateVideoReady();
        // Retries after delayFail ms, at least 30000. The retry goes through load, so the caps and
        // the isLoading guard still apply.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayFail);
        AdSdk.logEvent("MTG_V_LOAD_F",1.0F);
    }

    @Override
    public void onShowFail(String s) {
        Logger.debug(" Mtg  onShowFail :" + unitId);
        isLoading = false;
        // As with the interstitial, the caller is told no ad was shown.
        AdSdk.notifyVideoShown(false);
        AdSdk.updateVideoReady();
        // A show failure waits the completion delay, not the failure delay, before reloading.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayCompleteVideo);
    }

    @Override
    public void onAdShow() {
        Logger.debug("[SDK] MtgVideo onAdShow:" + unitId);
    }

    @Override
    public void onAdClose(boolean isComplete, String s1, float f) {
        Logger.debug("[SDK] MtgVideo close:" + unitId);


        // Passes the SDK's completion flag through, so a video closed early is reported as not
        // shown, unlike the interstitial, which always reports true.
        AdSdk.notifyVideoShown(isComplete);
        AdSdk.updateVideoReady();

        // The next load waits delayCompleteVideo, which init never sets below 30000.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, MintegralAds.delayCompleteVideo);
    }

    @Override
    public void onVideoAdClicked(String s, String s1) {
        // Feeds the daily click count kept by the shared limiter.
        MintegralAds.recordVideoClick();
    }

    @Override
    public void onVideoComplete(String s, String s1) {
        Logger.debug("[SDK] MtgVideo onVideoComplete:" + unitId);
        // Logs a Mintegral-specific completion event and a network-neutral one, so completions can
        // be counted per network and across all networks.
        AdSdk.logEvent("MTG_V_COMPLETE",1.0F);
        AdSdk.logEvent("AD_VIDEO_COMPLETE",1.0F);
    }

    @Override
    public void onEndcardShow(String s, String s1) {

    }
}
