/*
 * Reads the Google ad section of the app's JSON config once, sets up per-object and daily limits,
 * and builds the rewarded video, interstitial and banner objects it registers with AdSdk. The ad
 * classes here read the public static caps and delays directly, call createAdRequest for every
 * load, and report shows and clicks back through the on... methods. Those methods feed one shared
 * AdLimiter, and the is...DailyLimitReached checks read that same limiter before each load. When
 * enabled, a lifecycle callback marks the ad SDK's full-screen activity window as secure.
 */
package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import app.AppActivity;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import app.ads.AdSdk;
import app.ads.Logger;
import app.ads.limit.AdLimiter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAdManager {
    /**
     * Set once a config with google_appid is seen; every later init call returns at once, so the
     * config is applied only once for the life of the class.
     */
    private static boolean initialized;
    private static boolean secureActivities = true;
    /**
     * Delays in milliseconds that the ad classes use when scheduling reloads: after a failed load,
     * after a closed video, after a closed interstitial, and between waterfall steps; init can
     * only raise the first three above their 30000 default.
     */
    public static int failRetryDelayMs = 30000;
    public static int completeVideoDelayMs = 30000;
    public static int completeFullDelayMs = 30000;
    public static int shortRetryDelayMs = 1000;

    /**
     * Per-object show caps: each video or interstitial object stops loading once its own
     * shownCount reaches these, apart from the daily limits below.
     */
    public static int maxVideoTimes = 7;
    public static int maxFullTimes = 7;
    /**
     * Daily show and click caps passed by value to the AdLimiter constructor in init, so changing
     * them afterwards does not reach the limiter.
     */
    private static int maxDailyVideoTimes = 10;
    private static int maxDailyFullTimes = 10;
    private static int dailyVideoClicks = 3;
    private static int dailyFullClicks = 3;
    /**
     * Null until init finds google_appid; while it is null every recorder below does nothing and
     * both limit checks report false.
     */
    private static AdLimiter limiter;

    /**
     * 创建请求
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // In test mode the hashed device key from AdSdk is registered as a test device; the debug
        // line then shows whether the built request treats this context as a test device.
        if (AdSdk.isTestMode()) {
            builder.addTestDevice(AdSdk.getHashKey());
        }
        AdRequest request = builder.build();
        Logger.debug("isTestDevice:" + request.isTestDevice(context));
        return request;
    }

    /**
     * Does nothing unless the config has google_appid. A JSON error inside, such as a banner entry
     * without an id, is caught and logged and stops processing there: entries handled before it
     * stay registered and the rest are skipped.
     */
    public static void init(Activity activity, JSONObject jsonObject) {
        if (initialized) {
            return;
        }
        try {
            if (jsonObject.has("google_appid")) {
                // Set before any parsing, so a call that throws midway is not repeated by later
                // init calls.
                initialized = true;
                if (jsonObject.has("google_max_daily_video")) {
                    maxDailyVideoTimes = jsonObject.getInt("google_max_daily_video");
                }
                if (jsonObject.has("google_max_daily_full")) {
                    maxDailyFullTimes = jsonObject.getInt("google_max_daily_full");
                }
                if (jsonObject.has("google_max_daily_video_click")) {
                    dailyVideoClicks = jsonObject.getInt("google_max_daily_video_click");
                }
                if (jsonObject.has("google_max_daily_full_click")) {
                    dailyFullClicks = jsonObject.getInt("google_max_daily_full_click");
                }
                // Built before any ad object below, because their constructors start loading at
                // once and loadIfNeeded asks the limiter for the daily caps.
                limiter = new AdLimiter("M", maxDailyVideoTimes, dailyVideoClicks, maxDailyFullTimes, dailyFullClicks);
                if (jsonObject.has("google_activity_secure")) {
                    secureActivities = jsonObject.getBoolean("google_activity_secure");
                }
                // Defaults to true, so the ad activity gets FLAG_SECURE unless the config sets
                // google_activity_secure to false.
                if (secureActivities) {
                    activity.getApplication().registerActivityLifecycleCallbacks(new SecureActivityCallbacks());
                }
                String appId = jsonObject.getString("google_appid");
                Logger.debug("GMob init:"+appId);
                MobileAds.initialize(activity, appId);
                // Read before the ad objects are created, for the same reason as the limiter.
                if (jsonObject.has("google_max_video")) {
                    maxVideoTimes = jsonObject.getInt("google_max_video");
                }
                if (jsonObject.has("google_max_full")) {
                    maxFullTimes = jsonObject.getInt("google_max_full");
                }
                if (jsonObject.has("google_delay_fail")) {
                    // Math.max lets the config only raise the delay: 10000 keeps 30000, while
                    // 60000 sets 60000.
                    failRetryDelayMs = Math.max(jsonObject.getInt("google_delay_fail"), failRetryDelayMs);
                }
                // The shared key raises both completion delays first; the specific keys can then
                // raise one further but never lower it, so complete 45000 with complete_video
                // 40000 leaves the video delay at 45000.
                if (jsonObject.has("google_delay_complete")) {
                    int delay = jsonObject.getInt("google_delay_complete");
                    completeVideoDelayMs = Math.max(delay, completeVideoDelayMs);
                    completeFullDelayMs = Math.max(delay, completeFullDelayMs);
                }
                if (jsonObject.has("google_delay_complete_video")) {
                    int delayVideo = jsonObject.getInt("google_delay_complete_video");
                    completeVideoDelayMs = Math.max(delayVideo, completeVideoDelayMs);
                }
                if (jsonObject.has("google_delay_complete_full")) {
                    int delayFull = jsonObject.getInt("google_delay_complete_full");
                    completeFullDelayMs = Math.max(delayFull, completeFullDelayMs);
                }
                if (Logger.isEnabled()) {
                    Logger.debug("GMob.MAX_VIDEO_TIMES : " + maxVideoTimes);
                    Logger.debug("GMob.MAX_FULL_TIMES : " + maxFullTimes);
                    Logger.debug("GMob.DELAY_SEC_FAILED : " + failRetryDelayMs);
                    Logger.debug("GMob.DELAY_SEC_COMPLETE_VIDEO : " + completeVideoDelayMs);
                    Logger.debug("GMob.DELAY_SEC_COMPLETE_FULL : " + completeFullDelayMs);
                }


                // A waterfall key takes precedence, and google_videos is then ignored; blank ids
                // are dropped, and if none remain no video ad is added, so the waterfall
                // constructor never gets an empty array.
                if (jsonObject.has("google_videos_waterfall")) {
                    JSONArray array = jsonObject.getJSONArray("google_videos_waterfall");
                    if (array != null && array.length() > 0) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            String string = array.getString(i);
                            if (string != null && string.length() > 0) {
                                list.add(string);
                            }
                        }
                        if (list.size() > 0) {
                            String[] ids = list.toArray(new String[list.size()]);
                            AdSdk.addVideoAd(new GoogleRewardedVideoWaterfallAd(activity, ids));
                        }
                    }
                } else if (jsonObject.has("google_videos")) {
                    // Each plain id gets its own video object; unlike the waterfall list, ids here
                    // are not filtered for emptiness.
                    JSONArray array = jsonObject.getJSONArray("google_videos");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String s = array.getString(i);
                            AdSdk.addVideoAd(new GoogleRewardedVideoAd(activity, s));
                        }
                    }
                }

                //google_fulls
                // google_fulls_waterfall
                if (jsonObject.has("google_fulls_waterfall")) {
                    // Same precedence and filtering as the video lists: a waterfall key replaces
                    // google_fulls.
                    JSONArray array = jsonObject.getJSONArray("google_fulls_waterfall");
                    if (array != null && array.length() > 0) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            String string = array.getString(i);
                            if (string != null && string.length() > 0) {
                                list.add(string);
                            }
                        }
                        if (list.size() > 0) {
                            String[] ids = list.toArray(new String[list.size()]);
                            AdSdk.addInterstitialAd(new GoogleInterstitialWaterfallAd(activity, ids));
                        }
                    }
                } else if (jsonObject.has("google_fulls")) {
                    JSONArray array = jsonObject.getJSONArray("google_fulls");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            String s = array.getString(i);
                            AdSdk.addInterstitialAd(new GoogleInterstitialAd(activity, s));
                        }
                    }
                }
                // Each banner entry needs type, name and id; layout defaults to bottom, width and
                // height to 0. Only type google, in any case, creates a banner, registered with
                // AdSdk under its name.
                if (jsonObject.has("google_banners")) {
                    JSONArray array = jsonObject.getJSONArray("google_banners");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            String type = o.getString("type");
                            String name = o.getString("name");
                            String id = o.getString("id");
                            String layout = "bottom";
                            if (o.has("layout")) {
                                layout = o.getString("layout");
                            }
                            int width = 0;
                            int height = 0;
                            if (o.has("width")) {
                                width = o.getInt("width");
                            }
                            if (o.has("height")) {
                                height = o.getInt("height");
                            }
                            // google /fb
                            if ("google".equalsIgnoreCase(type)) {
                                AdSdk.addAdListener(name, new GoogleBannerAd(activity, id, layout, width, height));
                            } else if ("fb".equalsIgnoreCase(type)) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("GMob tryInit失败", e);
        }
    }

    public static void onVideoShown() {
        if (limiter != null) {
            limiter.recordVideoShow();
        }
    }

    public static void onInterstitialShown() {
        if (limiter != null) {
            limiter.recordFullShow();
        }
    }

    /**
     * Video clicks are counted when a rewarded video leaves the application, interstitial clicks
     * when onAdClicked fires.
     */
    public static void onAdLeftApplication() {
        if (limiter != null) {
            limiter.recordVideoClick();
        }
    }

    public static void onAdClicked() {
        if (limiter != null) {
            limiter.recordFullClick();
        }
    }

    /**
     * refresh is called before each check.
     */
    public static boolean isInterstitialDailyLimitReached() {
        if (limiter != null) {
            limiter.refresh();
            return limiter.isFullLimitReached();
        }
        return false;
    }

    public static boolean isVideoDailyLimitReached() {
        if (limiter != null) {
            limiter.refresh();
            return limiter.isVideoLimitReached();
        }
        return false;
    }

    /**
     * 让Activity不能被截屏
     */
    private static final class SecureActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addSecureFlag(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            addSecureFlag(activity);
        }

        /**
         * Runs on both create and start; only the ad SDK's AdActivity gets FLAG_SECURE, and
         * AppActivity and every other activity are left as they are.
         */
        private void addSecureFlag(Activity activity) {
            if (activity instanceof AppActivity) {

            } else if (activity instanceof AdActivity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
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
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
