// Stand-in for AdColony SDK (AdColony ads): the reward handed to onReward; holds nothing here.
package com.adcolony.sdk;

public class AdColonyReward {
}
