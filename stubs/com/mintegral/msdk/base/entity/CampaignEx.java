// Stand-in for Mintegral SDK (ad network): a campaign holding its reward template mode.
package com.mintegral.msdk.base.entity;

public class CampaignEx {

    private RewardTemplateMode rewardTemplateMode;

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public void setRewardTemplateMode(RewardTemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    public static class RewardTemplateMode {

        private final String url;

        public RewardTemplateMode(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
