/*
 * Keeps a rewarded video loaded by trying an ordered list of unit ids on one RewardedVideoAd,
 * passing the current id to each loadAd. A failed load moves to the next id and retries after
 * shortRetryDelayMs, while a failure on the last id wraps to the first and waits failRetryDelayMs.
 * A close resets to the first id and reloads after completeVideoDelayMs. Loads run on the main
 * thread and respect this object's maxVideoTimes cap and the shared daily limit, and a reward
 * received before close decides what notifyVideoShown reports.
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

public class GoogleRewardedVideoWaterfallAd implements RewardedVideoAdListener, AdEventCallback {

    private final RewardedVideoAd rewardedVideoAd;
    private final Activity activity;
    private final String[] adUnitIds;

    private volatile boolean loading = false;
    private volatile int shownCount = 0;
    private volatile RewardItem reward;
    private volatile int currentIndex;
    private volatile String currentAdUnitId;

    /**
     * adUnitIds must hold at least one id because resetToFirst reads index 0; the cursor is set
     * before the ad instance is created, so the creation log and the first load already have an
     * id.
     */
    public GoogleRewardedVideoWaterfallAd(Activity activity, String[] adUnitIds) {
        this.activity = activity;
        this.adUnitIds = adUnitIds;
        // Set index
        resetToFirst();
        // Create video ad
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        this.rewardedVideoAd.setRewardedVideoAdListener(this);
        // load
        Logger.debug("[SDK] 创建GVideo:" + getAdUnitId());
        load();
    }

    /**
     * 重置到第一个
     */
    private void resetToFirst() {
        currentIndex = 0;
        currentAdUnitId = adUnitIds[currentIndex];
    }

    /**
     * 切换到下一个，已经走到最后一个时重置到第一个
     *
     * @return 是否已经走到最后一个
     */
    private boolean advanceToNext() {
        // With ids A, B, C: a failure on A moves to B and returns false; a failure on C wraps to A
        // and returns true.
        if (currentIndex < adUnitIds.length - 1) {
            currentIndex++;
            currentAdUnitId = adUnitIds[currentIndex];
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
    public String getAdUnitId() {
        // Changes as the waterfall moves, so logs and AdSdk see the id currently being tried
        // rather than a fixed one.
        return currentAdUnitId;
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
        // loading covers the gap between loadAd and its callback; both outcome callbacks clear it
        // first.
        if (loading || isReady()) {
            return;
        }
        Logger.debug("GVideo preloadAdVideo:" + getAdUnitId());
        loading = true;
        rewardedVideoAd.loadAd(getAdUnitId(), GoogleAdManager.createAdRequest(activity));
        AdSdk.logEvent("M_V_LOAD", 1f);
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            // Counted before show, so the maxVideoTimes cap also counts videos the user closes
            // early.
            shownCount++;
            rewardedVideoAd.show();
            AdSdk.logEvent("M_V_SHOW", 1f);
            GoogleAdManager.onVideoShown();
        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;
        Logger.debug("[SDK] GVideo加载完毕:" + getAdUnitId());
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
        Logger.debug("[SDK] GVideo onRewardedVideoAdFailedToLoad:" + getAdUnitId());
        loading = false;
        AdSdk.updateVideoReady();
        AdSdk.logEvent("M_V_LOAD_F", 1f);
        // Waterfall advance to next
        boolean complete = advanceToNext();
        // With default delays, if A and B fail each is followed by 1000 ms; when C fails the
        // cursor wraps to A and the next try waits 30000 ms.
        int delayMs = complete ? GoogleAdManager.failRetryDelayMs : GoogleAdManager.shortRetryDelayMs;
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delayMs);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.debug("[SDK] GVideo onRewardedVideoCompleted:" + getAdUnitId());
        AdSdk.logEvent("M_V_COMPLETE", 1f);
        AdSdk.logEvent("AD_VIDEO_COMPLETE", 1f);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Logger.debug("[SDK] GVideo onRewarded:" + getAdUnitId());
        this.reward = rewardItem;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.debug("[SDK] GVideo close:" + getAdUnitId());
        // Reports true only if onRewarded arrived for this show; the reward is then cleared and
        // the cursor returned to the first id, so the delayed reload starts the waterfall from the
        // top.
        AdSdk.notifyVideoShown(reward != null);
        AdSdk.updateVideoReady();
        reward = null;
        // Reset to first
        resetToFirst();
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
        // Counted by the daily limiter as a video click, as in the single-id video class.
        GoogleAdManager.onAdLeftApplication();
    }
}
