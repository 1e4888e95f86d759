/*
 * Gates every Android log call behind one static switch, writing all four levels under the fixed
 * tag "[SDK]".
 */
package app.ads;

import android.util.Log;

/**
 * 广告日志Log
 */
public class Logger {
    /**
     * Defaults to false, so nothing is logged until setEnabled(true) is called; it is a plain
     * static field, not volatile.
     */
    private static boolean enabled;
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Lets callers skip building message strings when logging is off, as AdColonyAdapter does
     * before dumping its settings.
     */
    public static boolean isEnabled() {
        return Logger.enabled;
    }
    public static void debug(String info) {
        if(enabled) {
            Log.d("[SDK]", info);
        }
    }

    public static void debug(String msg, Throwable t) {
        if(enabled) {
            Log.d("[SDK]", msg, t);
        }
    }
    public static void error(String info) {
        if(enabled) {
            Log.e("[SDK]", info);
        }
    }
    public static void error(String msg, Throwable t) {
        if(enabled) {
            Log.e("[SDK]", msg, t);
        }
    }
    public static void info(String info) {
        if(enabled) {
            Log.i("[SDK]", info);
        }
    }

    public static void warn(String info) {
        if(enabled) {
            Log.w("[SDK]", info);
        }
    }
}
