// Stand-in for MoPub SDK (MoPub ads): the reward handed over with a completed rewarded video.
package com.mopub.common;

/**
 * Carries no label or amount here, unlike MoPub's reward.
 */
public class MoPubReward {
}
