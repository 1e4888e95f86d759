/*
 * Creates a MoPub banner view for one ad unit, adds it to the layout returned by
 * AdSdk.getContentLayout() at full width, pinned to the top or bottom edge, and starts loading at
 * once; show and hide change only its visibility.
 */
package ads.mopub;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import app.ads.AdSdk;
import app.ads.BannerAd;
import app.ads.Logger;

public class MoPubBanner implements BannerAd {
    private final MoPubView view;
    private final String adUnitId;

    public MoPubBanner(Activity activity, String adUnitId, String at, int offsetX, int offsetY) {
        this.adUnitId = adUnitId;
        view = new MoPubView(activity);
        view.setAdUnitId(adUnitId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Any placement other than "top", in any letter case and including null, pins the banner
        // to the bottom.
        if ("top".equalsIgnoreCase(at)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        AdSdk.getContentLayout().addView(view, params);
        Logger.debug("MBBanner create:" + adUnitId);
        loadBanner();
    }

    public void loadBanner() {
        view.loadAd();
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the banner's space in the layout, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }
}
