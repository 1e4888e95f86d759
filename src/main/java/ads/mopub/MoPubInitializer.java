/*
 * Reads a JSON config, applies optional retry-delay and health-check settings, and starts the
 * AppLovin and MoPub SDKs on the UI thread. When MoPub reports that initialization has finished,
 * it creates rewarded, interstitial and banner ad objects for the configured ad unit ids and
 * registers them with AdSdk. The static delay fields and checkHealth are shared with the ad
 * classes, which read them when they schedule retries and health checks. That is why they are set
 * before initSdk, whose callback creates those ads.
 */
package ads.mopub;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubInterstitial;

import app.ads.AdSdk;
import app.ads.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoPubInitializer {
    /**
     * Delay in milliseconds before a failed load is retried. Config values can raise each default
     * but never lower it, because each one goes through Math.max.
     */
    public static int delayFailMs = 30 * 1000;
    public static int delayCompleteVideoMs = 1000;
    public static int delayCompleteFullMs = 1000;
    /*
     *  是否进行定时加载心跳检查
     */
    public static boolean checkHealth = true;

    public static void initialize(Activity activity, final JSONObject config) {
        // The flag is set only when mopub_appid is present, so a config without that key leaves
        // later calls free to try again.
        if (initialized) {
            return;
        }
        try {
            if (config.has("mopub_appid")) {
                // Set before the asynchronous SDK start, so a second call made while
                // initialization is still running returns early.
                initialized = true;
                String mopubAppId = config.getString("mopub_appid");
                Logger.debug("Mopub init : " + mopubAppId);
                // A bad value, such as a non-numeric mopub_delay_fail, is logged and skips the
                // remaining property keys, but the SDK is still initialized.
                try {
                    if (config.has("mopub_delay_fail")) {
                        // Example: a mopub_delay_fail of 10000 keeps 30000, while 60000 raises it
                        // to 60000.
                        delayFailMs = Math.max(config.getInt("mopub_delay_fail"),
                                delayFailMs);
                    }
                    if (config.has("mopub_delay_complete_video")) {
                        delayCompleteVideoMs = Math.max(config.getInt("mopub_delay_complete_video"),
                                delayCompleteVideoMs);
                    }
                    if (config.has("mopub_delay_complete_full")) {
                        delayCompleteFullMs = Math.max(config.getInt("mopub_delay_complete_full"),
                                delayCompleteFullMs);
                    }
                    if (config.has("mopub_check_health")) {
                        checkHealth = config.getBoolean("mopub_check_health");
                    }
                } catch (Exception e) {
                    Logger.error("MB set property err", e);
                }
                // onReady runs from MoPub's initialization listener, so ad objects are created
                // only after the SDK has finished initializing.
                initSdk(activity, mopubAppId, new InitCallback() {
                    @Override
                    public void onReady() {
                        try {
                            if (config.has("mopub_videos")) {
                                JSONArray keys = config.getJSONArray("mopub_videos");
                                if (keys != null && keys.length() > 0) {
                                    for (int i = 0; i < keys.length(); i++) {
                                        String id = keys.getString(i);
                                        // Null or empty ids are skipped, and duplicate ids each
                                        // get their own ad object.
                                        if (id != null && id.length() > 0) {
                                            AdSdk.addVideoAd(new MoPubRewardedAd(activity, id));
                                        }
                                    }
                                }
                            }
                            if (config.has("mopub_fulls")) {
                                JSONArray keys = config.getJSONArray("mopub_fulls");
                                if (keys != null && keys.length() > 0) {
                                    for (int i = 0; i < keys.length(); i++) {
                                        String id = keys.getString(i);
                                        if (id != null && id.length() > 0) {
                                            AdSdk.addInterstitialAd(new MoPubInterstitialAd(activity, id));
                                        }
                                    }
                                }
                            }
                            // Banners need both arrays. Ids and names are paired by index and the
                            // loop stops at the shorter array, so 3 ids with 2 names create only 2
                            // banners. Every banner is placed at the bottom with zero offsets.
                            if (config.has("mopub_banners") &&
                                    config.has("mopub_bannerNames")) {
                                JSONArray keys = config.getJSONArray("mopub_banners");
                                JSONArray names = config.getJSONArray("mopub_bannerNames");
                                if (keys != null && keys.length() > 0) {
                                    for (int i = 0; i < keys.length() && i < names.length(); i++) {
                                        String name = names.getString(i);
                                        String id = keys.getString(i);
                                        AdSdk.addAdListener(name, new MoPubBanner(activity, id, "bottom", 0, 0));
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // An exception partway through leaves the ads created so far
                            // registered and skips the rest.
                            Logger.error("Mobpub configure failed", e);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("MB tryInit失败", e);
        }
    }

    /**
     * Uses DEBUG logging in test mode and INFO otherwise. AppLovin's completion is only logged,
     * and only MoPub's finish triggers the callback, which may be null.
     */
    public static void initSdk(Activity activity, String appId, final InitCallback callback) {
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);
        if (AdSdk.isTestMode()) {
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            builder.withLogLevel(MoPubLog.LogLevel.INFO);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        Logger.debug("AppLovin onSdkInitialized");
                    }
                });
                MoPub.initializeSdk(activity, builder.build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        Logger.debug("Mobpub onInitializationFinished");
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                });
            }
        });
    }

    private static boolean initialized;

    /**
     * In test mode, AdSdk's hash key goes to the interstitial as the "testDevices" local extra;
     * otherwise the interstitial is left unchanged.
     */
    public static void applyTestDevices(MoPubInterstitial interstitial) {
        if ( AdSdk.isTestMode()) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("testDevices", AdSdk.getHashKey());
            interstitial.setLocalExtras(localExtras);
        }
    }

    /**
     * Invoked after MoPub reports that initialization has finished.
     */
    public interface InitCallback {
        void onReady();
    }
}
