// Stand-in for Facebook SDK (app events): writes each logged event, its value and params to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        // Nothing is sent to the server; the event only becomes an Info log line, which StartTest
        // parses.
        Log.i(TAG, "event " + eventName + " value=" + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder sb = new StringBuilder("event " + eventName + " value=" + valueToSum);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sb.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        Log.i(TAG, sb.toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
