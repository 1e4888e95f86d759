/*
 * Bridges a Cocos2d-x JavaScript game to Android services: ad networks, Google Play billing,
 * Facebook event logging, location lookup, preferences, clipboard, sharing and a splash image.
 * init must run first with the host Activity, because it stores the activity and creates the
 * main-thread Handler that most methods post their work to. Ads register through addVideoAd,
 * addInterstitialAd and addAdListener, and show requests rotate through those lists on the main
 * thread. Results reach the game through notifyGame, which evaluates a cc.game.emit call on the GL
 * thread. Purchases record a price and launch billing, and BillingListener later reports each
 * outcome to Facebook and to the game.
 */
package app.ads;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.happy.fish.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import sdk.adcolony.AdColonyAdapter;
import app.ads.billing.BillingManager;
import app.ads2.GoogleAdManager;
import ad.mintegral.MintegralAds;
import ads.mopub.MoPubInitializer;
import app.ads.placement.PlacementManager;

/**
 * All state is static, so the process holds one host Activity at a time, and calling init again
 * replaces the activity, logger and handler.
 */
public class AdSdk {

    /**
     * Used as the Context for services, preferences, intents and added views, and stays null until
     * init runs.
     */
    private static Activity activity;

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread in the order
     * it was posted.
     */
    private static Handler mainHandler;

    /**
     * Created lazily by getContentLayout.
     */
    private static ViewGroup contentLayout;

    /**
     * Rotation cursor shared by showAdVideo and showAdVideoByCondition; after the ad at position k
     * is shown, the next request starts scanning at k+1.
     */
    private static volatile int videoIndex;
    /**
     * Cached result of the last updateVideoReady call, so isVideoReady answers without querying
     * any ad object.
     */
    private static volatile boolean videoReady = false;
    /**
     * Copy-on-write, so a registration from another thread cannot break the main-thread loops that
     * iterate or index this list.
     */
    private final static List<AdEventCallback> videoAds = new CopyOnWriteArrayList<AdEventCallback>();

    /**
     * Rotation cursor for interstitials, kept the same way as videoIndex.
     */
    private static volatile int interstitialIndex = 0;
    private final static List<AdEventListener> interstitialAds = new CopyOnWriteArrayList<AdEventListener>();
    /**
     * Cached by updateInterstitialReady and read by isInterstitialReady.
     */
    private static volatile boolean interstitialReady = false;

    /**
     * Banners keyed by placement name; registering a second banner under the same placement
     * replaces the first.
     */
    private final static Map<String, BannerAd> adListeners = new ConcurrentHashMap<String, BannerAd>();

    private static BillingManager billingManager;
    private static BillingListener billingListener;
    /**
     * Price per SKU, written by recordInAppPrice or recordSubsPrice before the purchase launches,
     * and read in onPurchaseSuccess to log revenue.
     */
    private static Map<String, Float> productPrices = new ConcurrentHashMap<>();
    /**
     * Subscription SKUs from AdConfig, passed to BillingManager when it is constructed.
     */
    private static Set<String> productIds = new HashSet<>();
    /**
     * In-memory flag; it is persisted by setSpecialPack and restored by loadSpecialPack.
     */
    private static boolean specialPack = false;
    public static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static AppEventsLogger facebookLogger;

    /**
     * Written by the location callback and by the background geocode thread, and declared volatile
     * so that other threads see the latest values.
     */
    private static volatile boolean locationReady = false;
    private static volatile Location lastLocation = null;
    private static volatile Address lastAddress = null;

    /**
     * The order matters: the Facebook logger must exist before requestLocation calls logEvent, and
     * the activity must be stored before setupBilling builds BillingManager with it.
     */
    public static void init(Activity activity) {
        AdSdk.activity = activity;
        facebookLogger = AppEventsLogger.newLogger(activity);
        mainHandler = new Handler(Looper.getMainLooper());
        setupBilling();
        MobileCountryCodes.reportMccStats(activity);
        DeviceUtil.init(activity);
        IpLocator.refresh();
        requestLocation();
    }

    /**
     * Logs LOCATION_GET, then asks LocationFinder for a fix; geocoding happens later, off the main
     * thread, and only when a location arrives.
     */
    private static void requestLocation() {
        logEvent("LOCATION_GET", 1);
        new LocationFinder().requestLocation(activity, new ResultCallback<Location>() {
            @Override
            public void onResult(Location location) {
                // Set even when the location is null, so it means that a lookup finished, not that
                // it succeeded.
                locationReady = true;
                if (location != null) {
                    lastLocation = location;
                    //异步
                    new GeocodeTask().execute();
                }
            }
        });
    }

    /**
     * Runs resolveAddress on an AsyncTask background thread, because Geocoder.getFromLocation
     * performs blocking I/O.
     */
    private static class GeocodeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            AdSdk.resolveAddress();
            return 1;
        }
    }

    /**
     * Asks the Geocoder for at most one address for lastLocation and keeps the first one; an
     * IOException is logged and leaves lastAddress unchanged.
     */
    private static void resolveAddress() {
        if (lastLocation != null) {
            try {
                List<Address> addresses = new Geocoder(activity).getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    lastAddress = addresses.get(0);
                    // Persisted so that getCountryCode still has a value on a later launch, before
                    // geocoding finishes.
                    AdSdk.storeValue("country_code", lastAddress.getCountryCode());
                    if (Logger.isEnabled()) {
                        Logger.debug("----Address----");
                        Logger.debug("countryCode:" + lastAddress.getCountryCode());
                        Logger.debug("countryName:" + lastAddress.getCountryName());
                        Logger.debug(" gps:" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                    }
                    logEvent("LOCATION_GET_SUCCESS", 1);
                }
            } catch (IOException exp) {
                Logger.error("getAddressFromLocation error", exp);
            }
        }
    }

    /**
     * Copies every configured subscription SKU into productIds before BillingManager is
     * constructed with that set.
     */
    private static void setupBilling() {
        billingListener = new BillingListener();
        for (String id : AdConfig.getSubscriptionSkus()) {
            productIds.add(id);
        }
        billingManager = new BillingManager(activity, billingListener, productIds);
    }

    /**
     * Turns BillingManager callbacks into Facebook purchase logs and event_payment or
     * event_restore_payment messages for the game.
     */
    private static class BillingListener implements BillingManager.Listener {
        @Override
        public void onBillingClientSetupFinished() {
            Logger.debug("onBillingClientSetupFinished");
        }

        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            if (purchases != null && purchases.size() > 0) {
                // Each purchase in the batch produces its own Facebook log, when a price is known,
                // and its own event_payment message.
                for (Purchase purchase : purchases) {
                    // The price comes from recordInAppPrice or recordSubsPrice. A SKU never
                    // recorded this session has none, and only its payment is reported.
                    Float price = productPrices.get(purchase.getSku());
                    Logger.debug("onPurchaseSuccess: 记录支付到fb:" + price);
                    if (price != null) {
                        // The amount is always logged in US dollars, because the currency comes
                        // from Locale.US whatever the store charged.
                        facebookLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(Locale.US));
                    }
                    // Sends the SKU and purchase token to the game with success set to true.
                    notifyPayment(purchase.getSku(), purchase.getPurchaseToken(), true);
                }

            }
        }

        /**
         * Cancellation and failure both send event_payment with an empty pid and token and success
         * set to false, so the game cannot tell which SKU was involved.
         */
        @Override
        public void onPurchaseCanceled() {
            Logger.debug("onPurchaseCanceled");
            notifyPayment("", "", false);
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            Logger.debug("onPurchaseFail");
            notifyPayment("", "", false);
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int responseCode) {
            Logger.debug("onConsumeFinished");
        }

        /**
         * Only the success flag reaches the game; the restored purchases list is not forwarded.
         */
        @Override
        public void onRestoreFinished(List<Purchase> purchases, int responseCode) {
            Map<String, Object> vars = new HashMap<>();
            // 0 is the billing OK response code
            vars.put("success", responseCode == 0);
            notifyGame("event_restore_payment", vars);
        }


    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The first call adds a full-screen RelativeLayout over the activity content, and later calls
     * return that same layout; since it adds a view, call it on the UI thread.
     */
    public static ViewGroup getContentLayout() {
        if (contentLayout == null) {
            contentLayout = new RelativeLayout(activity);
            activity.addContentView(contentLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return contentLayout;
    }

    /**
     * params is a JSON object string. Parsing it and starting the networks happen on the main
     * thread, in this order: app links, Google, MoPub, AdColony, Mintegral. A throw from any step,
     * including malformed JSON, skips the steps after it and is only logged.
     */
    public static void initSdk(final String params) {
        if (Logger.isEnabled()) {
            Logger.debug("SDK.init at ms:" + System.currentTimeMillis());
            Logger.debug("SDK.init params = " + params);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jp = new JSONObject(params);
                    tryAppLinks(jp);
                    GoogleAdManager.init(activity, jp);
                    MoPubInitializer.initialize(activity, jp);
                    AdColonyAdapter.init(activity, jp);
                    MintegralAds.init(activity, jp);

                } catch (Throwable throwable) {
                    Logger.error("SDK.init失败", throwable);
                }

            }
        });

    }

    /**
     * Fetches deferred app links only when "applinks_fb" is present and true; org.json's
     * getBoolean also accepts the strings "true" and "false". Errors are caught so that initSdk
     * carries on.
     */
    public static void tryAppLinks(JSONObject params) {
        try {
            if (params.has("applinks_fb") && params.getBoolean("applinks_fb")) {
                fetchAppLinks();
            }
        } catch (Throwable throwable) {
            Logger.error("SDK.tryAppLinks ERROR", throwable);
        }
    }

    /**
     * When a deferred link with a target URI arrives, it marks the special pack, which persists it
     * and notifies the game, and logs PACK_FB; a null result changes nothing.
     */
    public static void fetchAppLinks() {
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    Logger.debug(appLinkData.getTargetUri().getPath());
                    setSpecialPack(true);
                    logEvent("PACK_FB", 1);
                }
            }
        });
    }

    public static void addVideoAd(AdEventCallback listener) {
        videoAds.add(listener);
    }

    public static void addInterstitialAd(AdEventListener listener) {
        interstitialAds.add(listener);
    }

    public static void addAdListener(String placement, BannerAd listener) {
        adListeners.put(placement, listener);
    }

    private static void runOnGlThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    /**
     * Posts a load request to every registered video ad on the main thread.
     */
    public static void refreshVideoAds() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdEventCallback c : videoAds) {
                    c.load();
                }
            }
        });

    }

    public static boolean isVideoReady() {
        return videoReady;
    }

    /**
     * Example of the rotation: with 3 ads and videoIndex at 4, the index becomes 1, end becomes 4,
     * and positions 1, 2 and 0 are tried in that order. If position 2 is ready, it is shown and
     * videoIndex becomes 3, so the next call starts at 0. If none is ready, all ads are reloaded
     * and VIDEO_SHOW_CB reports false.
     */
    public static void showAdVideo() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // With no ads registered, this reports a false result to the game, as the
                    // interstitial version does.
                    if (videoAds.size() < 1) {
                        Logger.debug("[SDK] 没有创建任何视频");
                        notifyVideoShown(false);
                        return;
                    }
                    final int size = videoAds.size();

                    // Brings the cursor back into the range 0 to size-1 after the list has grown
                    // or earlier calls have advanced it.
                    videoIndex = videoIndex % size;

                    final int end = videoIndex + size;
                    while (videoIndex < end) {
                        AdEventCallback cb = videoAds.get(videoIndex % size);
                        if (cb.isReady()) {
                            cb.show();
                            videoIndex++;
                            return;
                        } else {
                            videoIndex++;
                        }
                    }

                    refreshVideoAds();
                    Logger.debug("[SDK] 没有找到可用的视频");
                    notifyVideoShown(false);
                } catch (Throwable throwable) {
                    Logger.error("[SDK] showAdVideo exception:", throwable);
                }

            }
        });
    }

    /**
     * names is a comma-separated list that is not trimmed, so " a" does not match "a".
     * VIDEO_HAS_CB reports true as soon as any ready ad matches, and false when none does or when
     * an exception occurs; the rotation cursor is not touched.
     */
    public static void hasAdVideoByCondition(final String condition, final String names) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    String[] conditionValues;
                    // A null or blank list becomes an empty array, which makes include_*
                    // conditions match nothing and exclude_* conditions match everything.
                    if (names == null || names.trim().length() == 0) {
                        conditionValues = new String[]{};
                    } else {
                        conditionValues = names.split(",");
                    }

                    for (int i = 0; i < videoAds.size(); i++) {

                        AdEventCallback cb = videoAds.get(i);
                        if (cb.isReady() && matchesCondition(condition, conditionValues, cb)) {

                            notifyVideoHasResult(true);
                            return;
                        }
                    }
                    notifyVideoHasResult(false);
                } catch (Throwable e) {
                    Logger.error("hasAdVideoExcludTypes error", e);
                    notifyVideoHasResult(false);
                }
            }
        });
    }

    private static void notifyVideoHasResult(boolean success) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("success", success);
        notifyGame("VIDEO_HAS_CB", vars);

    }

    /**
     * Uses the same rotation as showAdVideo but only shows a ready ad that passes
     * matchesCondition; when nothing matches, it reports false without reloading the ads.
     */
    public static void showAdVideoByCondition(final String condition, final String names) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {


                    if (videoAds.size() < 1) {
                        Logger.debug("[SDK] 没有创建任何视频");
                        notifyVideoShown(false);
                        return;
                    }
                    String[] conditionValues;
                    if (names == null || names.trim().length() == 0) {
                        conditionValues = new String[]{};
                    } else {
                        conditionValues = names.split(",");
                    }
                    final int size = videoAds.size();

                    videoIndex = videoIndex % size;

                    final int end = videoIndex + size;
                    while (videoIndex < end) {
                        AdEventCallback cb = videoAds.get(videoIndex % size);
                        if (cb.isReady() && matchesCondition(condition, conditionValues, cb)) {
                            cb.show();
                            videoIndex++;
                            return;
                        } else {
                            videoIndex++;
                        }
                    }
                    Logger.debug("[SDK] 没有找到可用的视频");
                    notifyVideoShown(false);
                } catch (Throwable throwable) {
                    Logger.error("[SDK] showAdVideo exception:", throwable);
                }
            }
        });
    }


    /**
     * Example: with "exclude_types", values ["a"] and an ad whose network name is "b", the result
     * is true. Any condition other than the five named ones returns false. A null condition throws
     * from the string switch, and the callers catch that.
     */
    private static boolean matchesCondition(String condition, String[] values, AdListener2 cb) {

        switch (condition) {
            case "all":
                return true;
            case "include_types":
                if (containsValue(values, cb.getNetworkName()))
                    return true;
                else return false;
            case "exclude_types":
                if (!containsValue(values, cb.getNetworkName()))
                    return true;
                else return false;
            case "include_ids":
                if (containsValue(values, cb.getAdUnitId()))
                    return true;
                else return false;
            case "exclude_ids":
                if (!containsValue(values, cb.getAdUnitId()))
                    return true;
                else return false;
        }
        return false;
    }

    /**
     * Returns false for a null or empty array; otherwise it is a linear scan in which either the
     * same reference or equals() counts as a match.
     */
    private static boolean containsValue(String[] array, String value) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (int i = 0; i < array.length; i++) {
            if (array[i] == value || array[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the cached flag to true when any registered video ad reports ready, and false
     * otherwise, including when none are registered.
     */
    public static void updateVideoReady() {
        for (AdEventCallback cb : videoAds) {
            if (cb.isReady()) {
                videoReady = true;
                return;
            }
        }
        videoReady = false;
    }

    /**
     * Emits VIDEO_SHOW_CB with a single success field.
     */
    public static void notifyVideoShown(boolean success) {
        Logger.debug("[SDK] 执行视频播放回调:" + success);
        Map<String, Object> vars = new HashMap<>();
        vars.put("success", success);
        notifyGame("VIDEO_SHOW_CB", vars);
    }

    /**
     * Posts a load request to every registered interstitial on the main thread.
     */
    public static void refreshInterstitialAds() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdEventListener c : interstitialAds) {
                    c.load();
                }
            }
        });
    }

    /**
     * Same rule as updateVideoReady, applied to interstitials.
     */
    public static void updateInterstitialReady() {
        for (AdEventListener cb : interstitialAds) {
            if (cb.isReady()) {
                interstitialReady = true;
                return;
            }
        }
        interstitialReady = false;
    }

    public static boolean isInterstitialReady() {
        Logger.debug("hasAdInterstitial : " + interstitialReady);
        return interstitialReady;
    }

    /**
     * Uses the same rotation and no-ad handling as showAdVideo, but an exception here also reports
     * false through INTERSTITIAL_SHOW_CB.
     */
    public static void showAdInterstitial() {
        Logger.debug("showAdInterstitial ");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAds.size() < 1) {
                        Logger.debug("  没有创建任何插屏广告");
                        notifyInterstitialShown(false);
                        return;
                    }
                    final int size = interstitialAds.size();
                    interstitialIndex = interstitialIndex % size;
                    final int end = interstitialIndex + size;
                    while (interstitialIndex < end) {
                        AdEventListener cb = interstitialAds.get(interstitialIndex % size);
                        if (cb.isReady()) {
                            cb.show();
                            interstitialIndex++;
                            return;
                        } else {
                            interstitialIndex++;
                        }
                    }
                    refreshInterstitialAds();
                    Logger.debug("[没有找到可用的插屏");
                    notifyInterstitialShown(false);
                } catch (Throwable throwable) {
                    Logger.error("showAdInterstitial exception:", throwable);
                    notifyInterstitialShown(false);
                }
            }
        });
    }

    public static void notifyInterstitialShown(boolean success) {
        Logger.debug("[SDK] 执行插屏回调:" + success);
        Map<String, Object> vars = new HashMap<>();
        vars.put("success", success);
        notifyGame("INTERSTITIAL_SHOW_CB", vars);

    }

    /**
     * Same matching and reply rules as hasAdVideoByCondition, answered through
     * INTERSTITIAL_HAS_CB.
     */
    public static void hasAdInterstitialByCondition(final String condition, final String names) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    String[] conditionValues;
                    if (names == null || names.trim().length() == 0) {
                        conditionValues = new String[]{};
                    } else {
                        conditionValues = names.split(",");
                    }

                    for (int i = 0; i < interstitialAds.size(); i++) {

                        AdEventListener cb = interstitialAds.get(i);
                        if (cb.isReady() && matchesCondition(condition, conditionValues, cb)) {

                            notifyInterstitialHasResult(true);
                            return;
                        }
                    }
                    notifyInterstitialHasResult(false);
                } catch (Throwable e) {
                    Logger.error("hasAdInterstitialByCondition error", e);
                    notifyInterstitialHasResult(false);
                }
            }
        });
    }

    private static void notifyInterstitialHasResult(boolean success) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("success", success);
        notifyGame("INTERSTITIAL_HAS_CB", vars);
    }


    /**
     * Filtered rotation like showAdVideoByCondition, except that a miss here reloads every
     * interstitial before reporting false.
     */
    public static void showAdInterstitialByCondition(final String condition, final String names) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {


                    if (interstitialAds.size() < 1) {
                        Logger.debug("  没有创建任何插屏广告");
                        notifyInterstitialShown(false);
                        return;
                    }

                    String[] conditionValues;
                    if (names == null || names.trim().length() == 0) {
                        conditionValues = new String[]{};
                    } else {
                        conditionValues = names.split(",");
                    }

                    final int size = interstitialAds.size();

                    interstitialIndex = interstitialIndex % size;

                    final int end = interstitialIndex + size;
                    while (interstitialIndex < end) {
                        AdEventListener cb = interstitialAds.get(interstitialIndex % size);
                        if (cb.isReady() && matchesCondition(condition, conditionValues, cb)) {
                            cb.show();
                            interstitialIndex++;
                            return;
                        } else {
                            interstitialIndex++;
                        }
                    }
                    refreshInterstitialAds();
                    Logger.debug("[没有找到可用的插屏");
                    notifyInterstitialShown(false);
                } catch (Throwable throwable) {
                    Logger.error("showAdInterstitial exception:", throwable);
                    notifyInterstitialShown(false);
                }
            }
        });
    }


    /**
     * Delegates to PlacementManager synchronously, on the caller's thread.
     */
    public static boolean isPlacementReady(String placement) {
        return PlacementManager.getInstance().isReady(placement);
    }

    /**
     * Shows the placement on the main thread; a throw is logged, and the game gets no callback
     * from this method.
     */
    public static void openPlacement(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    PlacementManager.getInstance().show(placement);

                } catch (Throwable throwable) {
                    Logger.error("[SDK] showAdVideo exception:", throwable);
                }

            }
        });
    }

    /**
     * Emits event_offerwall_balance with the currency name, the balance as a long, and whether the
     * offer wall's close triggered the update.
     */
    public static void notifyOfferWallBalance(String currency, final long balance, final boolean fromClose) {
        Logger.debug("[SDK] notifyOfferWallBalance:" + currency + ":" + balance);
        final Map<String, Object> vars = new HashMap<>();
        vars.put("name", currency);
        vars.put("value", balance);
        vars.put("fromClose", fromClose);
        notifyGame("event_offerwall_balance", vars);
    }

    /**
     * Emits event_payment carrying pid, token and success; the cancel and failure paths pass empty
     * strings.
     */
    private static void notifyPayment(String pid, String token, boolean success) {
        final Map<String, Object> vars = new HashMap<>();
        vars.put("pid", pid);
        vars.put("success", success);
        vars.put("token", token);
        notifyGame("event_payment", vars);
    }

    /**
     * Besides recording the price, this launches an in-app purchase. The price is stored first so
     * onPurchaseSuccess can log it, and a later call for the same SKU overwrites it.
     */
    public static void recordInAppPrice(final String pid, float price) {
        productPrices.put(pid, price);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                billingManager.purchase(pid, "inapp");
            }
        });

    }

    /**
     * Same as recordInAppPrice, but launches the purchase as a subscription.
     */
    public static void recordSubsPrice(final String pid, float price) {
        productPrices.put(pid, price);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                billingManager.purchase(pid, "subs");
            }
        });

    }

    /**
     * Skips both null and the literal text "null"; any other value goes to BillingManager.consume.
     */
    public static void consumeProduct(String packageName) {
        if (packageName != null && !packageName.equals("null")) {
            billingManager.consume(packageName);
        }
    }

    /**
     * Answers synchronously from BillingManager.
     */
    public static boolean isProductOwned(String sku) {
        return billingManager.isPurchased(sku);
    }

    /**
     * Posts the purchase query to the main thread.
     */
    public static void queryPurchases() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                billingManager.queryPurchases(true);
            }
        });

    }

    public static boolean isSpecialPack() {
        return specialPack;
    }

    /**
     * Removes only the stored key; the in-memory flag keeps its value until loadSpecialPack or
     * setSpecialPack runs.
     */
    public static void clearSpecialPack() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor editor = getPreferences().edit();
                editor.remove("special_pack");
                editor.commit();
            }
        });

    }

    /**
     * Updates memory and tells the game with an empty payload before the write is queued.
     */
    public static void setSpecialPack(boolean v) {
        specialPack = v;
        notifyGame("event_special_pack", new HashMap<String, Object>());
        // The posted write reads specialPack when it runs, so if two calls happen before it runs,
        // the later value is the one stored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putBoolean("special_pack", specialPack);
                editor.commit();
            }
        });

    }

    /**
     * Restores the flag from preferences, defaulting to false when the key is absent.
     */
    public static void loadSpecialPack() {
        specialPack = getPreferences().getBoolean("special_pack", false);
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Any failure is caught and logged, including calls made before init has created
     * facebookLogger.
     */
    public static void logEvent(String eventName, float valueToSum) {
        try {
            facebookLogger.logEvent(eventName, valueToSum);
        } catch (Throwable throwable) {
            Logger.error("logEvent error", throwable);
        }
    }
    /**
     * Becomes true after the first Looper.prepare in copyToClipboard or readClipboard, so that
     * prepare is not called again.
     */
    public static boolean loopPrepared;
    /**
     * Example: props {"a":1,"b":1.5,"c":"x"} becomes putInt a, putDouble b and putString c.
     * Invalid JSON is printed, and the event is still logged with whatever entries were collected,
     * possibly none.
     */
    public static void logEventWithParams(String eventName, float valueToSum, String props) {
        Bundle params = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(props);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // org.json parses whole numbers that do not fit an int as Long, and objects as
                // nested JSON values; both fall into the unknown branch and are left out of the
                // Bundle.
                Object o = jsonObject.get(key);
                if (o instanceof String) {
                    params.putString(key, (String) o);
                } else if (o instanceof Integer) {
                    params.putInt(key, (Integer) o);
                } else if (o instanceof Double) {
                    params.putDouble(key, (Double) o);
                } else if (o instanceof Float) {
                    params.putFloat(key, (Float) o);
                } else if (o instanceof Boolean) {
                    params.putBoolean(key, (Boolean) o);
                } else {
                    Logger.info("unkown params" + o);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            facebookLogger.logEvent(eventName, valueToSum, params);
        } catch (Throwable throwable) {
            Logger.error("logEvent error", throwable);
        }
    }

    /**
     * Runs on the GL thread where the JavaScript engine lives. The key is placed inside double
     * quotes without escaping, so keys must not contain quotes.
     */
    public static void notifyGame(final String key, final Map<String, Object> params) {
        runOnGlThread(new Runnable() {

            @Override
            public void run() {
                try {

                    StringBuilder sb = new StringBuilder();
                    // Example: notifyVideoShown(true) produces cc && cc.game &&
                    // cc.game.emit("VIDEO_SHOW_CB",{"success":true}); the && guards turn it into a
                    // no-op until cc.game exists.
                    sb.append("cc && cc.game && cc.game.emit(\"" + key + "\",");
                    sb.append(new JSONObject(params).toString());
                    sb.append(")");

                    Cocos2dxJavascriptJavaBridge.evalString(sb.toString());
                    Logger.debug("notifyGame:" + sb.toString());

                } catch (Exception e) {
                    Logger.error("notifyGame excption:", e);
                }

            }
        });


    }

    /**
     * Shows the banner registered for this placement on the main thread; an unknown placement is
     * ignored.
     */
    public static void notifyAdOpened(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAd banner = adListeners.get(placement);
                if (banner != null) {
                    banner.show();
                }
            }
        });

    }

    /**
     * Hides the banner registered for this placement; an unknown placement is ignored.
     */
    public static void notifyAdClosed(final String placement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAd banner = adListeners.get(placement);
                if (banner != null) {
                    banner.hide();
                }
            }
        });


    }

    /**
     * Each notifyAdClosed posts again, so the banners are hidden in later main-thread runs, not
     * inside this loop.
     */
    public static void closeAllAds() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                for (String key : adListeners.keySet()) {
                    notifyAdClosed(key);
                }
            }
        });

    }

    /**
     * Both locale getters read the activity's current configuration, not a stored value.
     */
    public static String getLanguage() {
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry() {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Returns IpLocator's IP value.
     */
    public static String getDeviceId() {
        return IpLocator.getIp();
    }

    public static String getDeviceInfo() {
        return IpLocator.getIpCountry();
    }

    /**
     * A new KeyValueStore is built on every read and write.
     */
    public static String readStoredValue(String key) {
        return new KeyValueStore(activity).getValue(key);
    }

    public static void storeValue(String key, String value) {
        new KeyValueStore(activity).setValue(key, value);
    }

    public static void openStore() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

    }

    /**
     * Converts seconds to milliseconds, so 3 runs the task on the main thread after 3000 ms.
     */
    public static void runDelayed(final Runnable runnable, long seconds) {


        mainHandler.postDelayed(runnable, seconds * 1000);

    }

    public static String getInstallId() {
        return DeviceUtil.getUniqueId(activity);
    }

    /**
     * Copies the text as a plain-text clip labelled "information".
     */
    public static void copyToClipboard(final String text) {
        if (!loopPrepared) {
            Looper.prepare();
            loopPrepared = !loopPrepared;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("information",
                text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns the first clip item coerced to text, or an empty string when the clipboard has no
     * clip.
     */
    public static String readClipboard() {
        if (!loopPrepared) {
            Looper.prepare();
            loopPrepared = !loopPrepared;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            return clip.getItemAt(0).coerceToText(activity).toString();
        }
        return "";
    }

    /**
     * type is the MIME type of the send intent, and the chooser is titled "Choice".
     */
    public static void shareText(final String type, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(type);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(sendIntent, "Choice"));
            }
        });

    }

    /**
     * The value is converted from seconds to milliseconds, so 1.5 becomes 1500 ms.
     */
    public static void vibrate2(float timeSeconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate((long) (timeSeconds * 1000));
    }

    public static boolean hasConsent() {
        return ConsentManager.hasConsent();
    }


    public static boolean isTestMode() {
        return false;
    }

    public static String getHashKey() {


        return "1BE1CBE079EC7F053A8FC3CE6F494C00";
    }


    /**
     * Prefers this session's geocoded country, then the value stored by an earlier resolveAddress,
     * and otherwise returns an empty string.
     */
    public static String getCountryCode() {
        if (lastAddress != null && lastAddress.getCountryCode() != null) {
            return lastAddress.getCountryCode();
        }
        String cc = readStoredValue("country_code");
        if (cc != null && cc != "") {
            return cc;
        }
        return "";
    }

    /**
     * Returns the version code as text, for example 42 becomes "42", or "0" when the package
     * lookup fails.
     */
    public static String getAppVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            Logger.error("getAppVersionCode err", e);
        }

        return "" + versionCode;
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            Logger.error("getAppVersionName err", e);
        }

        return versionName;
    }

    /**
     * Returns the value from MobileCountryCodes.getMobileCountryCode.
     */
    public static String getChannelId() {
        return MobileCountryCodes.getMobileCountryCode(activity);
    }

    private static ImageView splashView;

    /**
     * Adds a full-screen ImageView on top of the activity content; an unknown name resolves to
     * resource id 0. Since it adds a view, call it on the UI thread.
     */
    public static void showSplashImage(String name) {
        splashView = new ImageView(activity);
        splashView.setImageResource(getDrawableId(name));
        splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        activity.addContentView(splashView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the static field of R.drawable that has this name by reflection; any failure, such as
     * a missing field or a null name, leaves the result at 0.
     */
    public static int getDrawableId(String name) {
        int i = 0;

        try {
            i = R.drawable.class.getField(name).getInt(new R.drawable());
        } catch (Exception e) {
        }

        return i;
    }

    /**
     * Hiding runs only when isSplashSupported returns true. It posts to the UI thread and sets the
     * view to GONE, which leaves the ImageView attached.
     */
    public static void hideSplashImage() {
        if (isSplashSupported())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (splashView != null)
                        splashView.setVisibility(View.GONE);
                }
            });
    }

    public static boolean isSplashSupported() {
        return false;
    }

}
