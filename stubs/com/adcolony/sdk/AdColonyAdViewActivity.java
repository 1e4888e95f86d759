// Stand-in for AdColony SDK (AdColony ads): the SDK's ad view activity; empty here.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyAdViewActivity extends Activity {
}
