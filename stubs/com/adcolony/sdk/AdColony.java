// Stand-in for AdColony SDK (AdColony ads): configure succeeds; a request for a non-empty zone fills, an empty zone gets no fill.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    static final String TAG = "AdColony";

    static AdColonyRewardListener rewardListener;
    static boolean skipNextReward = false;
    private static final List<AdColonyInterstitial> handedOut = new ArrayList<AdColonyInterstitial>();

    /**
     * Only logs, unlike AdColony, which sets up its SDK here.
     */
    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        Log.d(TAG, "configure " + appId + ", zones: " + (zoneIds == null ? 0 : zoneIds.length));
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                           AdColonyAdOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                // Every non-empty zone fills, with no network request, unlike AdColony.
                if (zoneId == null || zoneId.isEmpty()) {
                    Log.d(TAG, "no fill for empty zone");
                    listener.onRequestNotFilled(new AdColonyZone());
                } else {
                    AdColonyInterstitial ad = new AdColonyInterstitial(listener);
                    synchronized (handedOut) {
                        handedOut.add(ad);
                    }
                    Log.d(TAG, "filled " + zoneId);
                    listener.onRequestFilled(ad);
                }
            }
        });
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    // For tests: every ad handed out so far and not yet shown expires (d() true, onExpiring posted).
    public static void expireAdsForTest() {
        List<AdColonyInterstitial> ads;
        synchronized (handedOut) {
            ads = new ArrayList<AdColonyInterstitial>(handedOut);
            handedOut.clear();
        }
        for (AdColonyInterstitial ad : ads) {
            ad.expire();
        }
    }

    // For tests: the next ad shown closes without a reward.
    public static void closeNextShowWithoutRewardForTest() {
        skipNextReward = true;
    }

    static void forget(AdColonyInterstitial ad) {
        synchronized (handedOut) {
            handedOut.remove(ad);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
