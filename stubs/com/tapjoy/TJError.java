// Stand-in for Tapjoy (offerwall): why a content request failed.
package com.tapjoy;

public class TJError {

    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
