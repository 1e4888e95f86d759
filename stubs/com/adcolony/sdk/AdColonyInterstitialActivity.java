// Stand-in for AdColony SDK (AdColony ads): the SDK's interstitial activity; empty here.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
