// Stand-in for Tapjoy (offerwall): hands out placements and answers the currency balance.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class Tapjoy {

    private static int balance = 0;

    // For tests: the balance the next getCurrencyBalance answers.
    public static void setTestBalance(int value) {
        balance = value;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        final int value = balance;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fixed name here; Tapjoy answers with the app's currency name.
                listener.onGetCurrencyBalanceResponse("coins", value);
            }
        });
    }
}
