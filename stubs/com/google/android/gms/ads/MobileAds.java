// Stand-in for Google Mobile Ads (ad network): init logs success; hands out one shared rewarded video ad that fills for a non-empty ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    // For tests: while true, a rewarded show is closed by the user without completing it (opened, started, closed; no reward).
    public static boolean rewardedUserSkips = false;
    // For tests: ad unit ids that get no fill (rewarded video and interstitial), as an empty id does.
    public static final java.util.Set<String> noFillUnitsForTest = new java.util.HashSet<String>();

    /**
     * Fill is decided locally from the id alone, where the real SDK asks its servers: fills("") is
     * false, and fills("unit") is true unless a test added "unit" to noFillUnitsForTest.
     */
    static boolean fills(String adUnitId) {
        return adUnitId != null && adUnitId.length() > 0 && !noFillUnitsForTest.contains(adUnitId);
    }

    private static SharedRewardedVideoAd rewardedVideoAd;
    private static Context rewardedVideoAdApp;

    public static void initialize(Context context, String appId) {
        Log.d("GoogleMobileAds", "initialize " + appId + ": success");
    }

    /**
     * One instance per application, shared by every caller; the last listener set gets the callbacks.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context app = context.getApplicationContext();
        if (rewardedVideoAd == null || rewardedVideoAdApp != app) {
            rewardedVideoAd = new SharedRewardedVideoAd();
            rewardedVideoAdApp = app;
        }
        return rewardedVideoAd;
    }

    private static final class SharedRewardedVideoAd implements RewardedVideoAd {
        private static final int ERROR_CODE_NO_FILL = 3;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile RewardedVideoAdListener listener;
        private volatile boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean fill = fills(adUnitId);
            Log.d("GoogleMobileAds", "rewarded video load " + adUnitId + (fill ? ": filled" : ": no fill"));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = fill;
                    RewardedVideoAdListener l = listener;
                    if (l == null) {
                        return;
                    }
                    if (fill) {
                        l.onRewardedVideoAdLoaded();
                    } else {
                        l.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final boolean skipped = rewardedUserSkips;
            Log.d("GoogleMobileAds", "rewarded video show" + (skipped ? ": skipped by the user" : ""));
            // No video plays; instead, events are posted in order: opened, started, completed and
            // rewarded unless skipped, then closed. Each event reads the listener only when it
            // runs, so a listener set after show() still receives them.
            post(new Event() {
                @Override
                void deliver(RewardedVideoAdListener l) {
                    l.onRewardedVideoAdOpened();
                }
            });
            post(new Event() {
                @Override
                void deliver(RewardedVideoAdListener l) {
                    l.onRewardedVideoStarted();
                }
            });
            if (!skipped) {
                post(new Event() {
                    @Override
                    void deliver(RewardedVideoAdListener l) {
                        l.onRewardedVideoCompleted();
                    }
                });
                post(new Event() {
                    @Override
                    void deliver(RewardedVideoAdListener l) {
                        l.onRewarded(new RewardItem() {
                        });
                    }
                });
            }
            post(new Event() {
                @Override
                void deliver(RewardedVideoAdListener l) {
                    l.onRewardedVideoAdClosed();
                }
            });
        }

        private void post(final Event event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoAdListener l = listener;
                    if (l != null) {
                        event.deliver(l);
                    }
                }
            });
        }

        private abstract static class Event {
            abstract void deliver(RewardedVideoAdListener l);
        }
    }
}
