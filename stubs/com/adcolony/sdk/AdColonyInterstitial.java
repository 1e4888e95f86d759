// Stand-in for AdColony SDK (AdColony ads): a() shows a fresh ad once (opened, reward, closed); d() tells if it expired.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private volatile boolean shown = false;
    private volatile boolean expired = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean a() {
        if (shown || expired) {
            return false;
        }
        shown = true;
        AdColony.forget(this);
        final boolean reward = !AdColony.skipNextReward;
        AdColony.skipNextReward = false;
        final AdColonyInterstitial self = this;
        // Unlike the real SDK, no ad activity is started: opened, reward and closed are only
        // posted, in that order, to the main looper.
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(self);
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                AdColonyRewardListener rewardListener = AdColony.rewardListener;
                if (reward && rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward());
                }
            }
        });
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                Log.d(AdColony.TAG, "closed, rewarded: " + reward);
                listener.onClosed(self);
            }
        });
        return true;
    }

    public boolean d() {
        return expired;
    }

    void expire() {
        if (shown || expired) {
            return;
        }
        expired = true;
        final AdColonyInterstitial self = this;
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                listener.onExpiring(self);
            }
        });
    }
}
