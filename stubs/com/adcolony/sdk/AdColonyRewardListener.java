// Stand-in for AdColony SDK (AdColony ads): receives the reward of a shown ad.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
