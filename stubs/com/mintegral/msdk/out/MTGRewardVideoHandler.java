// Stand-in for Mintegral SDK (ad network): a rewarded video that fills for a non-empty unit id and plays to the reward.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {

    // For tests: while true, a show closes without completion (no onVideoComplete, onAdClose(false, ...)).
    public static boolean closeWithoutReward = false;
    // For tests: while true, showing a ready ad fails (onShowFail) and the ad is used up.
    public static boolean failShow = false;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready = false;

    public MTGRewardVideoHandler(Activity activity, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * The mute flag is ignored in this stub, while the real handler mutes or unmutes playback by
     * it.
     */
    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Fill depends only on a non-empty unit id here, while the real SDK requests the ad over
        // the network.
        final boolean fill = unitId != null && unitId.length() > 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onLoadSuccess(placementId, unitId);
                    listener.onVideoLoadSuccess(placementId, unitId);
                } else {
                    listener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        if (!ready) {
            return;
        }
        ready = false;
        final boolean complete = !closeWithoutReward;
        if (failShow) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShowFail("show failed");
                    }
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        if (complete) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoComplete(placementId, unitId);
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The reward id comes back as the reward name, with amount 1 or 0, while the
                    // real SDK reports the reward configured for it.
                    listener.onAdClose(complete, rewardId, complete ? 1f : 0f);
                }
            }
        });
    }
}
