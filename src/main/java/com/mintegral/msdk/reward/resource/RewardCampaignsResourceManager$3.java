/*
 * Wraps a reward-template preload in a Runnable. The constructor captures the outer manager, web
 * view, campaign, campaign list, unit id, callback and extra string. When run is called, it passes
 * them to a manager method together with the download manager's lookup for the template URL;
 * nothing is loaded before then.
 */
package com.mintegral.msdk.reward.resource;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.callback.RewardCallback;
import com.mintegral.msdk.videocommon.download.ResourceDownloadManager;

import java.util.List;

@SuppressWarnings("rawtypes")
final class RewardCampaignsResourceManager$3 implements Runnable {
	/**
	 * All captured values are final, so repeated run calls pass the same arguments.
	 */
	final RewardCampaignsResourceManager this$0;
	final WindVaneWebView val$webView;
	final CampaignEx val$campaign;
	final List val$campaigns;
	final String val$unitId;
	final RewardCallback val$callback;
	final String val$extra;
	
	 RewardCampaignsResourceManager$3(final RewardCampaignsResourceManager this$0, final WindVaneWebView val$webView, final CampaignEx val$campaign, final List val$campaigns, final String val$unitId, final RewardCallback val$callback, final String val$extra) {
		this.this$0 = this$0;
		this.val$webView = val$webView;
		this.val$campaign = val$campaign;
		this.val$campaigns = val$campaigns;
		this.val$unitId = val$unitId;
		this.val$callback = val$callback;
		this.val$extra = val$extra;
	}
	
	// Preloads the campaign's reward playback template into the given web view.
	@Override
	public final void run() {
		Logger.log("RewardCampaignsResourceManager_test", "开始预加载播放模板 55");
		// The template URL is read twice, once as the load target and once as the lookup key. The
		// settings field is read when run executes, not at construction.
		RewardCampaignsResourceManager.access$3500(this.this$0, this.val$webView, this.val$campaign.getRewardTemplateMode().getUrl(), 0, this.val$campaign, this.val$campaigns, ResourceDownloadManager.getInstance().lookup(this.val$campaign.getRewardTemplateMode().getUrl()), this.val$unitId, this.val$callback, this.val$extra, this.this$0.settings);
	}
}
