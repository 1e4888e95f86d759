package app.ads.placement;

import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

import app.ads.AdConfig;
import app.ads.AdSdk;
import app.ads.Logger;

/**
 * 积分墙广告位
 */
public class PlacementManager implements TJPlacementListener {

    /**
     * Milliseconds before a failed request is made again. It is static, so one value applies to
     * every placement.
     */
    public static int failDelayMs = 30 * 1000;

    /**
     * Set and read only under the class lock in getInstance.
     */
    private static PlacementManager instance;

    // Filled once in the constructor and only read afterwards.
    private final Map<String, TJPlacement> placements = new HashMap<>();

    /**
     * Created on first use, which requests content for every configured placement and asks the
     * balance once.
     */
    public static synchronized PlacementManager getInstance() {
        if (instance == null) {
            instance = new PlacementManager();
        }
        return instance;
    }

    private PlacementManager() {
        // AdConfig.placements is read only here. A name added to it afterwards stays unknown to
        // isReady and show.
        for (String name : AdConfig.placements) {
            TJPlacement placement = Tapjoy.getPlacement(name, this);
            placements.put(name, placement);
            placement.requestContent();
        }
        // The first balance is sent with fromClose false, since it does not follow a dismiss.
        requestBalance(false);
    }

    /**
     * False for a name that is not in AdConfig.placements.
     */
    public boolean isReady(String name) {
        TJPlacement placement = placements.get(name);
        return placement != null && placement.isContentReady();
    }

    /**
     * Shows ready content. Content that is not ready is requested again, and nothing is shown.
     */
    public void show(String name) {
        TJPlacement placement = placements.get(name);
        if (placement == null) {
            Logger.debug("[SDK] Placement unknown:" + name);
            return;
        }
        if (placement.isContentReady()) {
            Logger.debug("[SDK] Placement show:" + name);
            placement.showContent();
        } else {
            Logger.debug("[SDK] Placement not ready:" + name);
            // A show of content that is not ready only starts a request. The game has to call show
            // again once isReady is true.
            placement.requestContent();
        }
    }

    private void requestBalance(final boolean fromClose) {
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                AdSdk.notifyOfferWallBalance(currencyName, balance, fromClose);
            }
        });
    }

    //------------- 广告事件 -------------

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        Logger.debug("[SDK] Placement request success");
    }

    @Override
    public void onRequestFailure(final TJPlacement placement, TJError error) {
        Logger.debug("[SDK] Placement request failed:" + (error != null ? error.message : ""));
        //失败后一段时间重试
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The captured placement makes the delayed request go to the one that failed.
                placement.requestContent();
            }
        }, failDelayMs);
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        Logger.debug("[SDK] Placement content ready");
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        Logger.debug("[SDK] Placement content show");
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        Logger.debug("[SDK] Placement content dismiss");
        // New content for the next show, and the balance the offerwall may have changed.
        placement.requestContent();
        requestBalance(true);
    }
}
