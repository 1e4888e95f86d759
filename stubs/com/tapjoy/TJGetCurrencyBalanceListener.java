// Stand-in for Tapjoy (offerwall): the answer to a currency balance request.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);
}
