// Stand-in for Mintegral SDK (ad network): the reward resource callback, passed along but never called here.
package com.mintegral.msdk.videocommon.callback;

public interface RewardCallback {
}
