/*
 * Reads Mintegral settings from a JSON config, initializes the Mintegral SDK once, and, when SDK
 * init succeeds, registers one rewarded-video or interstitial wrapper with AdSdk for each
 * "placementId##unitId" entry. The static fields are state shared with the wrappers: they read the
 * session caps and reload delays directly, and call the record and daily-limit methods, which pass
 * through to an AdLimiter built during init. Until init creates that limiter, the record methods
 * do nothing and both daily-limit checks return false. When enabled, a lifecycle callback adds
 * FLAG_SECURE to the SDK's ad activities.
 */
package ad.mintegral;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import app.AppActivity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.activity.MTGCommonActivity;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.SDKInitStatusListener;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;

import app.ads.AdSdk;
import app.ads.Logger;
import app.ads.limit.AdLimiter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class MintegralAds {


    // 各种时长配置
    public static int delayFail = 30000;//加载失败delay
    /**
     * delayCompleteVideo and delayCompleteFull are in milliseconds. They delay the reload a
     * wrapper schedules after its ad closes or fails to show, and init can only raise them.
     */
    public static int delayCompleteVideo = 30000;
    public static int delayCompleteFull = 30000;
    public static int retryIntervalMs = 1000;


    //个数配置
    public static int maxVideoTimes = 7;//每次进入最大的video次数



    public static int maxFullTimes = 7;//每次进入最大的full次数

    /**
     * Daily caps default to 10 shows and 3 clicks per format. init may override them, but they are
     * read only when the limiter is built.
     */
    private static int maxDailyVideo = 10;
    private static int maxDailyFull = 10;
    private static int maxDailyVideoClick = 3;
    private static int maxDailyFullClick = 3;

    private static AdLimiter limiter;
    /**
     * Set as soon as mtg_appid is found and before the rest is parsed. A later exception, such as
     * a missing mtg_appkey, still leaves it true, so every later init call returns at once.
     */
    private static boolean initialized = false;

    private static boolean activitySecure = true;


    /**
     * Without mtg_appid the call does nothing and leaves initialized false, so a later call with a
     * fuller config can still initialize. Exceptions from parsing or from the SDK are caught and
     * logged, not thrown.
     */
    public static void init(Activity context, JSONObject config) {
        if (initialized) {
            return;
        }
        try {
            if (config.has("mtg_appid")) {
                initialized = true;

                if(config.has("mtg_max_daily_video")) {
                    maxDailyVideo = config.getInt("mtg_max_daily_video");
                }
                if(config.has("mtg_max_daily_full")) {
                    maxDailyFull = config.getInt("mtg_max_daily_full");
                }

                if(config.has("mtg_max_daily_video_click")) {
                    maxDailyVideoClick = config.getInt("mtg_max_daily_video_click");
                }
                if(config.has("mtg_max_daily_full_click")) {
                    maxDailyFullClick = config.getInt("mtg_max_daily_full_click");
                }
                // Built after all four caps are read, so configured values, not just the defaults,
                // reach the limiter.
                limiter = new AdLimiter("MTG",maxDailyVideo,maxDailyVideoClick,maxDailyFull,maxDailyFullClick);

                if (config.has("mtg_activity_secure")) activitySecure = config.getBoolean("mtg_activity_secure");
                // Registered on the Application, so from now on the callbacks see every activity,
                // including the SDK's own ad activities.
                if (activitySecure) context.getApplication().registerActivityLifecycleCallbacks(new ActivityFlagCallbacks());


                if(config.has("mtg_max_video")) maxVideoTimes = config.getInt("mtg_max_video");

                if(config.has("mtg_max_full")) maxFullTimes = config.getInt("mtg_max_full");

                // Math.max lets the config only lengthen a delay. With the 30000 default, 10000
                // leaves 30000 and 45000 gives 45000.
                if(config.has("mtg_delay_fail")) delayFail = Math.max(config.getInt("mtg_delay_fail"),delayFail);

                // The shared key raises both completion delays, and the format-specific keys below
                // can raise each one further. For example, mtg_delay_complete 40000 with
                // mtg_delay_complete_video 35000 leaves the video delay at 40000.
                if(config.has("mtg_delay_complete")) {
                    int delay = config.getInt("mtg_delay_complete");
                    delayCompleteVideo = Math.max(delay,delayCompleteVideo);

                    delayCompleteFull = Math.max(delay,delayCompleteFull);
                }

                if(config.has("mtg_delay_complete_video")) {
                    int delay = config.getInt("mtg_delay_complete_video");
                    delayCompleteVideo = Math.max(delay,delayCompleteVideo);
                }

                if(config.has("mtg_delay_complete_full")) {
                    int delay = config.getInt("mtg_delay_complete_full");
                    delayCompleteFull = Math.max(delay,delayCompleteFull);
                }

                if(Logger.isEnabled()) {
                    Logger.debug("Mtg.MAX_VIDEO_TIMES : "+maxVideoTimes);
                    Logger.debug("Mtg.MAX_FULL_TIMES : "+maxFullTimes);
                    Logger.debug("Mtg.DELAY_SEC_FAILED : "+delayFail);
                    Logger.debug("Mtg.DELAY_SEC_COMPLETE_VIDEO : "+delayCompleteVideo);
                    Logger.debug("Mtg.DELAY_SEC_COMPLETE_FULL : "+delayCompleteFull);
                }

                final String appId = config.getString("mtg_appid");
                // getString throws when mtg_appkey is absent. The outer catch logs it and the SDK
                // is never initialized.
                final String appKey = config.getString("mtg_appkey");
                Logger.debug("Mtg init:" + appId);
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, String> map = sdk.getMTGConfigurationMap(appId, appKey);
                // Wrappers are created only in the success callback, so a failed SDK init
                // registers no ads and onInitFail just logs.
                sdk.init(map, context, new SDKInitStatusListener() {
                    @Override
                    public void onInitSuccess() {
                        Logger.debug("Mtg onInitSuccess");
                        try {
                            // 每项格式: placementId##unitId
                            JSONArray videos = config.optJSONArray("mtg_videos");
                            if (videos != null && videos.length() > 0) {
                                for (int i = 0; i < videos.length(); i++) {
                                    String placementVideo = videos.getString(i);
                                    // For example, "p1##u1" gives placement "p1" and unit "u1".
                                    // Parts after the second are ignored, and an entry with no
                                    // "##" yields one part and is skipped.
                                    String[] parts = placementVideo.split("##");
                                    if (parts != null && parts.length >= 2) {
                                        AdSdk.addVideoAd(new MintegralRewardVideo(context, parts[0], parts[1]));
                                    }
                                }
                            }

                            // Unlike the video key, getJSONArray throws when mtg_fulls is missing.
                            // The catch logs the error, and any video wrappers already added stay
                            // registered.
                            JSONArray fulls = config.getJSONArray("mtg_fulls");
                            if (fulls != null && fulls.length() > 0) {
                                for (int i = 0; i < fulls.length(); i++) {
                                    String placementFull = fulls.getString(i);
                                    String[] parts = placementFull.split("##");
                                    if (parts != null && parts.length >= 2) {
                                        AdSdk.addInterstitialAd(new MintegralInterstitial(context, parts[0], parts[1]));
                                    }
                                }
                            }
                        } catch (Throwable ee) {
                            Logger.error("Mtg configure failed", ee);
                        }
                    }
                    @Override
                    public void onInitFail() {
                        Logger.debug("Mtg onInitFail");
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("Mtg tryInit失败", e);
        }
    }

    /**
     * The four record methods are no-ops before init builds the limiter, so shows and clicks
     * before then are not counted.
     */
    public static void recordVideoShow(){
        if(limiter != null){
            limiter.recordVideoShow();
        }
    }

    public static void recordFullShow(){
        if(limiter != null){
            limiter.recordFullShow();
        }
    }

    public static void recordVideoClick(){
        if(limiter != null){
            limiter.recordVideoClick();
        }
    }

    public static void recordFullClick(){
        if(limiter != null){
            limiter.recordFullClick();
        }
    }

    /**
     * The limiter is refreshed before each query. Before init this returns false, so only the
     * per-session caps apply.
     */
    public static boolean isFullDailyLimitReached(){
        if(limiter != null){
            limiter.refresh();
            return limiter.isFullLimitReached();
        }
        return false;
    }

    public static boolean isVideoDailyLimitReached(){
        if(limiter != null){
            limiter.refresh();
            return limiter.isVideoLimitReached();
        }
        return false;
    }



    // 广告 Activity 加 FLAG_SECURE
    private static final class ActivityFlagCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            applySecureFlag(activity);
        }

        public void onActivityStarted(Activity activity) {
            applySecureFlag(activity);
        }

        /**
         * Runs on both creation and start. addFlags ORs the flag into the window, so repeating it
         * changes nothing. AppActivity returns before logging, other activities are logged, and
         * only the two SDK activity types get FLAG_SECURE, which keeps their windows out of
         * screenshots and non-secure displays.
         */
        private void applySecureFlag(Activity activity) {
            if (activity instanceof AppActivity) return;

            Logger.debug("Activity :" + activity.getComponentName().getClassName());

            if (activity instanceof MTGRewardVideoActivity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else if (activity instanceof MTGCommonActivity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        /**
         * The remaining lifecycle callbacks are required by the interface and do nothing.
         */
        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
