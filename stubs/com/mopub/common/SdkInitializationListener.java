// Stand-in for MoPub SDK (MoPub ads): told when init has finished.
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
