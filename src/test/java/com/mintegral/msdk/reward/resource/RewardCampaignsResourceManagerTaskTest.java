/*
 * Runs one resource-manager task directly and checks that it points the given web view at the
 * campaign's reward template URL.
 */
package com.mintegral.msdk.reward.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RewardCampaignsResourceManagerTaskTest {

    @Test
    public void runLoadsTheCampaignTemplateIntoTheWebView() {
        WindVaneWebView webView = new WindVaneWebView(RuntimeEnvironment.getApplication());
        CampaignEx campaign = new CampaignEx();
        campaign.setRewardTemplateMode(new CampaignEx.RewardTemplateMode("https://t.example/tpl.html"));
        // The task is built by its binary class name, and its run() is called directly on the test
        // thread with no executor involved.
        new RewardCampaignsResourceManager$3(new RewardCampaignsResourceManager(), webView, campaign,
                Collections.singletonList(campaign), "unit", null, "extra").run();
        // Robolectric's WebView shadow records the last URL that was loaded.
        assertEquals("https://t.example/tpl.html", shadowOf(webView).getLastLoadedUrl());
    }
}
