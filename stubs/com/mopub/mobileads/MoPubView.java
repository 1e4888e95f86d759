// Stand-in for MoPub SDK (MoPub ads): a banner view whose load fills for a non-empty unit id (written to the log, posted).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class MoPubView extends View {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs here; MoPub would show the banner.
     */
    public void loadAd() {
        final String id = adUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    Log.d("MoPub", "banner failed: " + MoPubErrorCode.NO_FILL);
                } else {
                    Log.d("MoPub", "banner loaded: " + id);
                }
            }
        });
    }
}
