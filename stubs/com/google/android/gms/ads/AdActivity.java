// Stand-in for Google Mobile Ads (ad network): the activity full-screen ads run in; empty, here only so it can be recognised.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
