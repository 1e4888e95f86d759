/*
 * Reads the AdColony part of a JSON config once, sets per-object and daily limits plus retry
 * delays, configures the AdColony SDK with every video and full-screen zone, then registers one ad
 * object per zone with AdSdk. The public static fields it sets are read by AdColonyVideoAd and
 * AdColonyFullScreenAd each time they load or retry. Those classes report shows and clicks back
 * through the on*Shown and on*Clicked methods, so the shared AdLimiter can stop loading once a
 * daily cap is reached. When enabled, a lifecycle callback marks AdColony's own ad activities with
 * FLAG_SECURE.
 */
package sdk.adcolony;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import app.AppActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdViewActivity;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialActivity;

import app.ads.AdSdk;
import app.ads.Logger;
import app.ads.limit.AdLimiter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转换广告商SDK回调到标准流程
 */
public class AdColonyAdapter {
    /**
     * Public mutable values read by the ad classes on each load or retry; init only raises the
     * three delays, because each is combined with its current value through Math.max.
     */
    public static int failDelayMs = 30 * 1000;
    public static int videoCompleteDelayMs = 30 * 1000;
    public static int fullCompleteDelayMs = 30 * 1000;
    public static int timerStepMs = 1000;
    /**
     * Per-object caps: each ad instance counts its own shows and stops loading once its count
     * reaches this value.
     */
    public static int maxVideoTimes = 7;
    public static int maxFullTimes = 7;

    /**
     * Read only once, when init passes them to the AdLimiter constructor; changing them afterwards
     * has no effect.
     */
    private static int maxDailyVideo = 10;
    private static int maxDailyFull = 10;
    private static int maxDailyVideoClick = 3;
    private static int maxDailyFullClick = 3;

    /**
     * Stays null until init sees adc_appid; every limit method below treats null as nothing to
     * record and no limit reached.
     */
    private static AdLimiter dailyLimits;
    private static boolean initialized = false;
    private static boolean activitySecure = true;
    //配置含appId时只初始化一次
    public static void init(Activity activity, JSONObject cfg) {
        if (initialized) {
            return;
        }
        try {
            if (cfg.has("adc_appid")) {
                // Set before the rest of the block runs, so even if parsing below throws, later
                // calls to init return at once.
                initialized = true;

                if (cfg.has("adc_max_daily_video")) maxDailyVideo = cfg.getInt("adc_max_daily_video");
                if (cfg.has("adc_max_daily_full")) maxDailyFull = cfg.getInt("adc_max_daily_full");
                if (cfg.has("adc_max_daily_video_click"))
                    maxDailyVideoClick = cfg.getInt("adc_max_daily_video_click");
                if (cfg.has("adc_max_daily_full_click"))
                    maxDailyFullClick = cfg.getInt("adc_max_daily_full_click");

                dailyLimits = new AdLimiter("A", maxDailyVideo, maxDailyVideoClick,
                        maxDailyFull, maxDailyFullClick);

                if (cfg.has("adc_activity_secure"))
                    activitySecure = cfg.getBoolean("adc_activity_secure");

                if (activitySecure) {
                    activity.getApplication().registerActivityLifecycleCallbacks(new WindowSecureCallbacks());
                }

                if (cfg.has("adc_max_video")) maxVideoTimes = cfg.getInt("adc_max_video");
                if (cfg.has("adc_max_full")) maxFullTimes = cfg.getInt("adc_max_full");

                // Example: the default 30000 with adc_delay_fail 10000 stays 30000; with 60000 it
                // becomes 60000.
                if (cfg.has("adc_delay_fail"))
                    failDelayMs = Math.max(cfg.getInt("adc_delay_fail"), failDelayMs);
                if (cfg.has("adc_delay_complete")) {
                    videoCompleteDelayMs = Math.max(cfg.getInt("adc_delay_complete"), videoCompleteDelayMs);
                    fullCompleteDelayMs = Math.max(cfg.getInt("adc_delay_complete"), fullCompleteDelayMs);
                }
                // Applied after adc_delay_complete, so the larger value wins: complete 45000 and
                // complete_video 40000 leave the video delay at 45000.
                if (cfg.has("adc_delay_complete_video"))
                    videoCompleteDelayMs = Math.max(cfg.getInt("adc_delay_complete_video"), videoCompleteDelayMs);
                if (cfg.has("adc_delay_complete_full"))
                    fullCompleteDelayMs = Math.max(cfg.getInt("adc_delay_complete_full"), fullCompleteDelayMs);

                if (Logger.isEnabled()) {
                    Logger.debug("ADC.MAX_VIDEO_TIMES : " + maxVideoTimes);
                    Logger.debug("ADC.MAX_FULL_TIMES : " + maxFullTimes);
                    Logger.debug("ADC.DELAY_SEC_FAILED : " + failDelayMs);
                    Logger.debug("ADC.DELAY_SEC_COMPLETE_VIDEO : " + videoCompleteDelayMs);
                    Logger.debug("ADC.DELAY_SEC_COMPLETE_FULL : " + fullCompleteDelayMs);
                }

                String appId = cfg.getString("adc_appid");
                List<String> videoPlacementIds = new ArrayList<String>();
                List<String> fullPlacementIds = new ArrayList<String>();
                List<String> allPlacementIds = new ArrayList<String>();

                // org.json's getJSONArray throws when the key is missing or not an array, so
                // adc_videos and adc_fulls must both be present, otherwise the catch below ends
                // init before AdColony is configured.
                JSONArray videos = cfg.getJSONArray("adc_videos");
                if (videos != null && videos.length() > 0) {
                    for (int i = 0; i < videos.length(); i++) {
                        String id = videos.getString(i);
                        videoPlacementIds.add(id);
                        allPlacementIds.add(id);
                    }
                }

                JSONArray fulls = cfg.getJSONArray("adc_fulls");
                if (fulls != null && fulls.length() > 0) {
                    for (int i = 0; i < fulls.length(); i++) {
                        String id = fulls.getString(i);
                        fullPlacementIds.add(id);
                        allPlacementIds.add(id);
                    }
                }

                // Video and full ids share one array, so an id listed in both is passed twice and
                // gets both a video and a full-screen object.
                String[] zoneIds = allPlacementIds.toArray(new String[allPlacementIds.size()]);
                Logger.debug("ADC init:" + appId);
                // Configure runs before any ad object is built, because each constructor calls
                // load() at once and sends a request to AdColony.
                AdColony.configure(activity, new AdColonyAppOptions().b(true), appId, zoneIds);

                // create video zone
                for (String id : videoPlacementIds) {
                    AdSdk.addVideoAd(new AdColonyVideoAd(activity, id));
                }

                // create full zone
                for (String id : fullPlacementIds) {
                    AdSdk.addInterstitialAd(new AdColonyFullScreenAd(activity, id));
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing key or a wrong type, is logged and swallowed; objects
            // already handed to AdSdk stay registered.
            Logger.error("ADC tryInit失败", e);
        }
    }

    /**
     * Before init has built dailyLimits, these record methods do nothing.
     */
    public static void onVideoShown() {
        if (dailyLimits != null) dailyLimits.recordVideoShow();
    }

    public static void onFullShown() {
        if (dailyLimits != null) dailyLimits.recordFullShow();
    }

    public static void onVideoClicked() {
        if (dailyLimits != null) dailyLimits.recordVideoClick();
    }

    public static void onFullClicked() {
        if (dailyLimits != null) dailyLimits.recordFullClick();
    }

    // 达到每日全屏广告上限时返回true
    public static boolean isFullDailyLimitReached() {
        // refresh() runs before each check; without init the answer is false, so the daily limits
        // never block loading.
        if (dailyLimits != null) {
            dailyLimits.refresh();
            return dailyLimits.isFullLimitReached();
        }

        return false;
    }

    // 达到每日视频广告上限时返回true
    public static boolean isVideoDailyLimitReached() {
        if (dailyLimits != null) {
            dailyLimits.refresh();
            return dailyLimits.isVideoLimitReached();
        }

        return false;
    }

    /**
     * 为AdColony广告页面设置FLAG_SECURE
     */

    private static final class WindowSecureCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Applied on creation and again on each start, so the flag is set both times one of these
         * activities comes up.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            applySecureFlag(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            applySecureFlag(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private void applySecureFlag(Activity activity) {
            // Activities of type AppActivity return here, before the AdColony type check.
            if (activity instanceof AppActivity) {
                return;
            }
            // Only AdColony's ad-view and interstitial activities get FLAG_SECURE, which keeps
            // their window out of screenshots and non-secure displays.
            if (activity instanceof AdColonyAdViewActivity || activity instanceof AdColonyInterstitialActivity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }
}
