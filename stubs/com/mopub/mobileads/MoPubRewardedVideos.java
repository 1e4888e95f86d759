// Stand-in for MoPub SDK (MoPub ads): rewarded videos fill for non-empty unit ids and play through, posted.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    // For tests: when true, a show closes without onRewardedVideoCompleted.
    public static boolean closeWithoutReward = false;
    // For tests: when true, a load never answers.
    public static boolean loadNeverAnswers = false;
    // For tests: when true, a show ends in onRewardedVideoPlaybackError alone.
    public static boolean playbackError = false;
    // For tests: loads of these unit ids find no fill.
    public static final Set<String> noFillUnitsForTest = new HashSet<>();

    private static final Set<String> ready = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return ready.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        if (loadNeverAnswers) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Fill depends only on the id being non-empty and not in noFillUnitsForTest, while
                // the real SDK requests the ad over the network.
                if (adUnitId == null || adUnitId.isEmpty() || noFillUnitsForTest.contains(adUnitId)) {
                    if (listener != null) {
                        listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                    }
                    return;
                }
                ready.add(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    /**
     * Started, completed and closed are posted at once with no video played, while the real SDK
     * sends them as the user watches and closes the ad.
     */
    public static void showRewardedVideo(final String adUnitId) {
        if (!ready.remove(adUnitId)) {
            return;
        }
        final boolean rewarded = !closeWithoutReward;
        if (playbackError) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoStarted(adUnitId);
                }
            }
        });
        if (rewarded) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The reward here is an empty object, while the real SDK's reward carries
                        // a label and an amount.
                        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId),
                                new MoPubReward());
                    }
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
