/*
 * Wraps one AdColony rewarded-video zone: it requests an ad, shows it on demand, records whether
 * AdColony granted a reward during that show, and reports the result to AdSdk.notifyVideoShown
 * when the ad closes. Loads are forced onto the main thread and retried after a failure, an expiry
 * or a close, using AdColonyAdapter's delays. Loading stops once this object's show count reaches
 * maxVideoTimes or the adapter reports the daily video cap. Readiness changes are reported to
 * AdSdk.updateVideoReady.
 */
package sdk.adcolony;

import android.app.Activity;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import app.ads.AdEventCallback;
import app.ads.AdSdk;
import app.ads.Logger;

/**
 * 激励广告
 */
public class AdColonyVideoAd extends AdColonyInterstitialListener implements AdColonyRewardListener, AdEventCallback {
    private final Activity activity;
    private final String placement;
    /**
     * Set by onReward and consumed by onClosed; it carries the reward result of the current show
     * from one callback to the other.
     */
    private volatile boolean rewarded = false;
    private volatile boolean loading = false;
    /**
     * Never reset, so with the default maxVideoTimes of 7 this zone stops loading after its
     * seventh show.
     */
    private volatile int showCount = 0;
    private volatile AdColonyInterstitial ad = null;
    private AdColonyAdOptions adOptions;

    //init zone id
    public AdColonyVideoAd(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
        Logger.debug("[SDK] ADCVideo create :" + this.placement);

        //Optional options to set ad playback preferences for ad requests:
        adOptions = new AdColonyAdOptions();

        // The reward listener is shared; each video ad takes it when created and again when shown,
        // so the ad on screen receives onReward.
        AdColony.setRewardListener(this);
        // Starts the first request as soon as the object is created.
        load();
    }

    @Override
    public String getAdUnitId() {
        return placement;
    }

    @Override
    public void load() {
        // Off-main-thread callers post to the main handler, so the flag checks in loadIfNeeded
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
        // Caps are checked before the pending and ready checks, so reaching a cap also ends the
        // retries scheduled by the callbacks below.
        if (showCount >= AdColonyAdapter.maxVideoTimes) {
            Logger.debug("ADCVideo is max times:" + showCount);
            return;
        }
        if (AdColonyAdapter.isVideoDailyLimitReached()) {
            Logger.debug("ADCVideo is max daily times");
            return;
        }
        // Skips when a request is pending or a ready ad is held; ad is cleared first, so an ad
        // failing isReady is dropped before the new request.
        if (!loading && !isReady()) {
            Logger.debug("ADCVideo preloadAdVideo:" + placement);
            loading = true;
            ad = null;
            //Ready the ad
            AdColony.requestInterstitial(placement, this, adOptions);
            AdSdk.logEvent("A_V_LOAD", 1.0F);
        }
    }

    //------------- AdEventCallback -------------

    @Override
    public boolean isReady() {
        return null != ad && !ad.d();
    }

    @Override
    public void show() {
        // Unlike the full-screen ad, a call when nothing is ready does nothing, and AdSdk is not
        // notified.
        if (isReady()) {
            showCount++;
            AdColony.setRewardListener(this);
            ad.a();
            AdSdk.logEvent("A_V_SHOW", 1.0F);
            AdColonyAdapter.onVideoShown();
        }
    }

    //------------- 广告事件 -------------

    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        // Storing the ad and clearing loading lets isReady report it before AdSdk is asked to
        // update video readiness.
        this.ad = adColonyInterstitial;
        loading = false;
        Logger.debug("[SDK] ADCVideo Load Success:" + placement);
        AdSdk.updateVideoReady();
        AdSdk.logEvent("A_V_LOAD_S", 1.0F);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone adColonyZone) {
        Logger.debug("[SDK] ADCVideo Load Failed:" + placement);
        loading = false;
        ad = null;
        AdSdk.updateVideoReady();
        //失败后一段时间重试
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.failDelayMs);
        AdSdk.logEvent("A_V_LOAD_F", 1.0F);
    }

    /**
     * Expiry clears the ad without reporting a show result, then reloads after
     * videoCompleteDelayMs.
     */
    @Override
    public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
        loading = false;
        ad = null;
        AdSdk.updateVideoReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.videoCompleteDelayMs);
    }

    @Override
    public void onReward(AdColonyReward adColonyReward) {
        Logger.debug("[SDK] ADCVideo onRewarded:" + placement);
        // Only marks the show as rewarded; AdSdk learns the result when onClosed runs.
        rewarded = true;
        AdSdk.logEvent("A_V_COMPLETE", 1.0F);
        AdSdk.logEvent("AD_VIDEO_COMPLETE", 1.0F);
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        Logger.debug("[SDK] ADCVideo onClose:" + placement);
        // Reports the reward flag first, then resets it so the next show starts unrewarded; in the
        // reverse order the report would always be false.
        AdSdk.notifyVideoShown(rewarded);
        rewarded = false;
        this.ad = null;
        AdSdk.updateVideoReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, AdColonyAdapter.videoCompleteDelayMs);
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        // Only counts the click toward the daily video click cap.
        AdColonyAdapter.onVideoClicked();
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {

    }

    @Override
    public String getNetworkName() {
        return "adcolony";
    }
}
