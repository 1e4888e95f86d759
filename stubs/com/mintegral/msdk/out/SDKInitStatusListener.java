// Stand-in for Mintegral SDK (ad network): callback for the outcome of init.
package com.mintegral.msdk.out;

public interface SDKInitStatusListener {

    void onInitSuccess();

    void onInitFail();
}
