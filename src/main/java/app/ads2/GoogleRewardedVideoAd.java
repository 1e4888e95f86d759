/*
 * Keeps one AdMob rewarded video loaded for a single unit id and tells AdSdk whether the user
 * earned the reward. It loads on creation, retries failed loads after failRetryDelayMs and reloads
 * after a close once completeVideoDelayMs has passed, always on the main thread. Each show counts
 * against this object's maxVideoTimes cap and the shared daily video limit. Whether a reward
 * arrived before the close decides the value passed to notifyVideoShown.
 */
package app.ads2;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.ads.AdEventCallback;
import app.ads.AdSdk;
import app.ads.Logger;

public class GoogleRewardedVideoAd implements RewardedVideoAdListener, AdEventCallback {
    /**
     * 当前广告ID
     */
    public final String adUnitId;
    /**
     * 视频对象
     */
    private final RewardedVideoAd rewardedVideoAd;
    /**
     * 当前Activity
     */
    private final Activity activity;
    /**
     * 是否正在加载
     */
    private volatile boolean loading = false;
    /**
     * 已经显示的次数
     */
    private volatile int shownCount = 0;
    /**
     * 当前的奖励
     */
    private volatile RewardItem reward;

    public GoogleRewardedVideoAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        // This object registers itself as the listener of the instance MobileAds returns for the
        // activity; the unit id is passed on every loadAd instead of being set on the instance.
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        this.rewardedVideoAd.setRewardedVideoAdListener(this);
        Logger.debug("[SDK] 创建GVideo:" + this.adUnitId);
        load();
    }

    @Override
    public String getNetworkName() {
        return "google";
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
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
        if (shownCount >= GoogleAdManager.maxVideoTimes) {
            Logger.debug("GVideo is max times:" + shownCount);
            return;
        }
        if (GoogleAdManager.isVideoDailyLimitReached()) {
            Logger.debug("GVideo is max daily times");
            return;
        }
        // loading is set just before loadAd and cleared only in the loaded and failed callbacks,
        // so at most one request from this object is outstanding.
        if (loading || isReady()) {
            return;
        }
        Logger.debug("GVideo preloadAdVideo:" + adUnitId);
        loading = true;
        rewardedVideoAd.loadAd(adUnitId, GoogleAdManager.createAdRequest(activity));
        AdSdk.logEvent("M_V_LOAD", 1f);
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            // Counted before show; nothing happens when no video is loaded.
            shownCount++;
            rewardedVideoAd.show();
            AdSdk.logEvent("M_V_SHOW", 1f);
            GoogleAdManager.onVideoShown();
        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;
        Logger.debug("[SDK] GVideo加载完毕:" + adUnitId);
        // 视频可以加入看广告池啦
        AdSdk.updateVideoReady();
        AdSdk.logEvent("M_V_LOAD_S", 1f);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // do nothing
    }

    @Override
    public void onRewardedVideoStarted() {
        // do nothing
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Logger.debug("[SDK] GVideo onRewardedVideoAdFailedToLoad:" + adUnitId);
        loading = false;
        AdSdk.updateVideoReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, GoogleAdManager.failRetryDelayMs);
        AdSdk.logEvent("M_V_LOAD_F", 1f);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.debug("[SDK] GVideo onRewardedVideoCompleted:" + adUnitId);
        AdSdk.logEvent("M_V_COMPLETE", 1f);
        AdSdk.logEvent("AD_VIDEO_COMPLETE", 1f);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Logger.debug("[SDK] GVideo onRewarded:" + adUnitId);
        // Kept until close; an onRewarded arriving before onRewardedVideoAdClosed is what makes
        // the close report success.
        this.reward = rewardItem;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.debug("[SDK] GVideo close:" + adUnitId);
        // If the user closes before the reward, reward is null and false is sent; it is then
        // cleared so a later show starts without a stale reward.
        AdSdk.notifyVideoShown(reward != null);
        AdSdk.updateVideoReady();
        reward = null;
        // 延迟加载下次广告
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, GoogleAdManager.completeVideoDelayMs);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app from a video is what the daily limiter counts as a video click.
        GoogleAdManager.onAdLeftApplication();
    }
}
