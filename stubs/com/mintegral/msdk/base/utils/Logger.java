// Stand-in for Mintegral SDK (ad network): writes the SDK's messages to the Android log.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
