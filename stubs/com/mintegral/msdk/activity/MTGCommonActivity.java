// Stand-in for Mintegral SDK (ad network): the SDK's common ad screen, an empty Activity.
package com.mintegral.msdk.activity;

import android.app.Activity;

public class MTGCommonActivity extends Activity {
}
