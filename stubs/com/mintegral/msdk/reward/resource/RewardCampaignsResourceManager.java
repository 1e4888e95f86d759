// Stand-in for Mintegral SDK (ad network): holds the settings and the template loader that the preload task calls.
package com.mintegral.msdk.reward.resource;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.callback.RewardCallback;

import java.util.List;
import java.util.Map;

// No nested, anonymous or local classes here: RewardCampaignsResourceManager$3 is a separate top-level class.
public class RewardCampaignsResourceManager {

    Map<String, String> settings;

    @SuppressWarnings("rawtypes")
    static void access$3500(RewardCampaignsResourceManager manager, WindVaneWebView webView, String url, int retry,
            CampaignEx campaign, List campaigns, String cachedPath, String unitId, RewardCallback callback,
            String extra, Map<String, String> settings) {
        webView.loadUrl(url);
    }
}
