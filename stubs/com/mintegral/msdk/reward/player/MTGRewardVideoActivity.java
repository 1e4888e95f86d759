// Stand-in for Mintegral SDK (ad network): the SDK's rewarded video screen, an empty Activity.
package com.mintegral.msdk.reward.player;

import android.app.Activity;

public class MTGRewardVideoActivity extends Activity {
}
