// Stand-in for Mintegral SDK (ad network): an interstitial video that fills for a non-empty unit id and plays to its close.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGInterstitialVideoHandler {

    // For tests: while true, showing a ready ad fails (onShowFail) and the ad is used up.
    public static boolean failShow = false;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready = false;

    public MTGInterstitialVideoHandler(Activity activity, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * The mute flag is ignored in this stub, while the real handler mutes or unmutes playback by
     * it.
     */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    /**
     * Show, complete and close are posted at once with no video played, while the real SDK sends
     * them as the user watches and closes it.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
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
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete(placementId, unitId);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClose(true);
                }
            }
        });
    }
}
