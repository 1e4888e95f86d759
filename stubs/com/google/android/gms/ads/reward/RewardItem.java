// Stand-in for Google Mobile Ads (ad network): the reward a rewarded video grants; the project only checks that one arrived.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount here, unlike Google Mobile Ads.
 */
public interface RewardItem {
}
