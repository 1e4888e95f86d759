/*
 * Manages one MoPub rewarded video ad unit through the IDLE, LOADING, READY and SHOWING states.
 * Loads run on the main thread under a 30-second timeout tagged by a counter. They are retried
 * after load failures, closes and playback errors, using delays from MoPubInitializer, and a
 * jittered heartbeat reloads when checkHealth is on. SDK callbacks arrive through
 * MoPubRewardRouter. A pending reward set on completion decides whether the close is reported to
 * AdSdk as a successful show.
 */
package ads.mopub;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideos;

import app.ads.AdEventCallback;
import app.ads.AdSdk;
import app.ads.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class MoPubRewardedAd implements AdEventCallback {

    public enum VideoState {
        IDLE,
        LOADING,
        READY,
        SHOWING
    }

    private final Activity activity;
    public final String adUnitId;
    /**
     * Volatile because main-thread load paths and router callbacks both write the state.
     */
    private volatile VideoState state;
    /**
     * Non-null between a completion callback and the following close; only whether it is present
     * is ever checked.
     */
    private volatile Object pendingReward;
    /**
     * Incremented for every load request; a timeout task acts only if its id is still the latest.
     */
    private final AtomicInteger loadTaskCounter;

    public MoPubRewardedAd(Activity activity, String adUnitId) {
        Logger.debug("MBVideo create:" + adUnitId);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.state = VideoState.IDLE;
        this.pendingReward = null;
        this.loadTaskCounter = new AtomicInteger(0);
        // Every instance passes the same shared router, so the SDK's single rewarded listener
        // keeps dispatching to all registered ads.
        MoPubRewardedVideos.setRewardedVideoListener(MoPubRewardRouter.register(adUnitId, this));
        load();
        if (MoPubInitializer.checkHealth) {
            // Same jitter as the interstitial. Example: Math.random() of 0.1 gives -12000, so the
            // first check runs at 18000 ms.
            scheduleHealthCheck((int) ((Math.random() - 0.5) * 30000.0));
        }
    }

    public void scheduleHealthCheck(int jitter) {
        //30s check again
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("MBVideo checkHealth:" + adUnitId);
                scheduleHealthCheck(0);
                AdSdk.updateVideoReady();
                load();
            }
        }, jitter + 30000);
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

    // Resets a load that is still pending when it fires and no newer load was started
    private class LoadTimeoutTask implements Runnable {
        private final String adUnitId;
        private final int taskId;

        public LoadTimeoutTask(String adUnitId, int taskId) {
            this.adUnitId = adUnitId;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            // Example: a timeout tagged 3 fires after a newer load has moved the counter to 4, so
            // it returns and leaves that newer load alone.
            if (MoPubRewardedAd.this.loadTaskCounter.get() != taskId ||
                    !adUnitId.equals(MoPubRewardedAd.this.adUnitId)) {
                return;
            }
            // If the load already succeeded or failed, the state is no longer LOADING and nothing
            // is reset.
            if (MoPubRewardedAd.this.state == VideoState.LOADING) {
                Logger.debug("MBVideo onLoadTimeout:" + adUnitId + " taskId:" + taskId);
                MoPubRewardedAd.this.setState(VideoState.IDLE);
                MoPubRewardedAd.this.load();
            }
        }
    }

    public void loadIfNeeded() {
        // No new request while a load is in flight or a video is playing.
        if (this.state == VideoState.LOADING) {
            return;
        }
        if (this.state == VideoState.SHOWING) {
            return;
        }

        // When the SDK already holds a video, the state only becomes READY: no request is made and
        // no timeout is scheduled.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            setState(VideoState.READY);
            return;
        }
        setState(VideoState.LOADING);

        // The id ties this request to its own 30-second timeout task.
        int taskId = loadTaskCounter.incrementAndGet();
        AdSdk.getMainHandler().postDelayed(new LoadTimeoutTask(adUnitId, taskId), 30000L);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        Logger.debug("MBVideo loadRewardedVideo:" + adUnitId + " taskId:" + taskId);
    }

    public void onLoadSuccess() {
        Logger.debug(" MBVideo onLoadSuccess:" + adUnitId);
        setState(VideoState.READY);
        AdSdk.updateVideoReady();
    }

    public void onLoadFailure(MoPubErrorCode errorCode) {
        Logger.debug(" MBVideo onLoadFail:" + adUnitId + ", errorCode=" + errorCode);
        // IDLE is set before the retry so that loadIfNeeded is not blocked by LOADING.
        setState(VideoState.IDLE);
        retryLoadAfter(MoPubInitializer.delayFailMs);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void show() {
        // Both READY and the SDK's hasRewardedVideo are needed; if the SDK no longer reports a
        // video, the show fails at once.
        if (isReady()) {
            Logger.debug(" MBVideo showAdVideo:" + adUnitId);
            // SHOWING blocks reloads until a close or playback error resets the state to IDLE.
            setState(VideoState.SHOWING);
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        } else {
            AdSdk.notifyVideoShown(false);
        }
    }


    public void onStarted() {
    }

    /**
     * Called by the router on playback error; reports the show as failed, resets to IDLE and
     * reloads.
     */
    public void onPlaybackError() {
        Logger.debug(" MBVideo onPlaybackError:" + adUnitId);
        AdSdk.notifyVideoShown(false);
        setState(VideoState.IDLE);
        retryLoadAfter(MoPubInitializer.delayCompleteVideoMs);
    }

    public void onPlayComplete() {
        AdSdk.logEvent("AD_VIDEO_COMPLETE", 1.0F);
        Logger.debug(" MBVideo onPlayComplete:" + adUnitId);
        // A marker object; its content is never read.
        setPendingReward(new Object());
    }

    public void onPlayClosed() {
        Logger.debug(" MBVideo onPlayClosed:" + adUnitId);
        // Reports true only when completion came before the close; a close with no completion
        // reports false. The marker is then cleared so the next show starts without a reward.
        AdSdk.notifyVideoShown(hasPendingReward());
        setPendingReward(null);
        setState(VideoState.IDLE);
        retryLoadAfter(MoPubInitializer.delayCompleteVideoMs);
    }

    public void onClicked() {
        AdSdk.logEvent("AD_VIDEO_CLICK", 1.0F);
    }

    public void setState(VideoState state) {
        this.state = state;
    }

    @Override
    public boolean isReady() {
        return this.state == VideoState.READY &&
                MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    void retryLoadAfter(int delayMs) {
        // AdSdk refreshes its ready state immediately, before the delayed reload.
        AdSdk.updateVideoReady();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delayMs);
    }

    void setPendingReward(Object reward) {
        this.pendingReward = reward;
    }

    boolean hasPendingReward() {
        return this.pendingReward != null;
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }
}
