// Stand-in for MoPub SDK (MoPub ads): the init configuration; holds nothing the stand-in uses.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {

    public static class Builder {

        /**
         * The unit id is dropped here; MoPub initialises with it.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
