/*
 * Wraps one AdMob banner view that is added to AdSdk's content layout and starts loading as soon
 * as it is built. show and hide only toggle visibility, and each failed load schedules another
 * load through AdSdk.runDelayed.
 */
package app.ads2;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.ads.AdSdk;
import app.ads.BannerAd;
import app.ads.Logger;

public class GoogleBannerAd extends AdListener implements BannerAd {
    private final AdView adView;
    private final String adUnitId;
    private final Activity activity;

    public GoogleBannerAd(Activity activity, String adUnitId, String layout, int width, int height) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        adView = new AdView(activity);
        // Heights above 50 choose the large banner; 50 or less, including the default 0, choose
        // the standard banner.
        if (height > 50) {
            adView.setAdSize(AdSize.LARGE_BANNER);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Only top, in any case, pins the view to the top; every other value, including the
        // default bottom, pins it to the bottom.
        if ("top".equalsIgnoreCase(layout)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // AdSdk must already have its content layout when init builds banners, since the view is
        // attached here.
        AdSdk.getContentLayout().addView(adView, params);
        Logger.debug("[SDK] GBanner create:" + this.adUnitId);
        loadAd();
    }


    public void loadAd() {
        Logger.debug("[SDK] GBanner loadAd:" + adUnitId);
        AdRequest adRequest = GoogleAdManager.createAdRequest(activity);
        adView.loadAd(adRequest);
    }

    @Override
    public void show() {
        Logger.debug("[SDK] GBanner show:" + adUnitId);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        Logger.debug("[SDK] GBanner hide:" + adUnitId);
        // INVISIBLE keeps the banner's space in the layout, so hiding does not shift other views.
        adView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.debug("[SDK] GBanner onAdFailedToLoad:" + adUnitId);
        // Every failure schedules another load, so a unit that keeps failing keeps retrying.
        AdSdk.runDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 5);
    }

    @Override
    public void onAdLoaded() {
        Logger.debug("[SDK] GBanner onAdLoaded:" + adUnitId);
    }
}
