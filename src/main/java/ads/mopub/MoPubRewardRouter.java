/*
 * MoPub delivers rewarded video callbacks through a single listener keyed by ad unit id, and these
 * callbacks are routed here to the MoPubRewardedAd registered for that id. One static instance
 * holds a concurrent map from id to ad. register adds an entry and returns that instance, so each
 * ad can install it as the SDK listener. Callbacks for ids with no registered ad are ignored.
 */
package ads.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import app.ads.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubRewardRouter implements MoPubRewardedVideoListener {
    private static final MoPubRewardRouter INSTANCE = new MoPubRewardRouter();

    /**
     * Registering an id again replaces the earlier ad, so only the latest one receives callbacks
     * for that id.
     */
    public static MoPubRewardedVideoListener register(String adUnitId, MoPubRewardedAd ad) {
        INSTANCE.listeners.put(adUnitId, ad);
        return INSTANCE;
    }

    /**
     * A concurrent map allows registration and lookups from different threads; a null id or ad
     * makes put throw NullPointerException.
     */
    private final Map<String, MoPubRewardedAd> listeners;

    /**
     * Instances built with this constructor get their own empty map; register always uses
     * INSTANCE.
     */
    public MoPubRewardRouter() {
        listeners = new ConcurrentHashMap<>();
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onLoadSuccess();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onLoadFailure(errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onStarted();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onPlaybackError();
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onClicked();
        }

    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        Logger.debug("[SDK] MBVideo close:" + adUnitId);
        final MoPubRewardedAd adListener = listeners.get(adUnitId);
        if (adListener != null) {
            adListener.onPlayClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        Logger.debug("[SDK] MBVideo complete:" + adUnitIds.toString());
        Iterator<String> iterator = adUnitIds.iterator();

        while(iterator.hasNext()) {
            String adUnitId = iterator.next();
            final MoPubRewardedAd adListener = listeners.get(adUnitId);
            if (adListener != null) {
                adListener.onPlayComplete();
            }

        }
    }
}
