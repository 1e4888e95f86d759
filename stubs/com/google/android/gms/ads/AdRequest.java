// Stand-in for Google Mobile Ads (ad network): an ad request; this device counts as a test device once a test device id was added.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {
    private final boolean testDevice;

    private AdRequest(boolean testDevice) {
        this.testDevice = testDevice;
    }

    /**
     * True for any non-empty added id, unlike the library.
     */
    public boolean isTestDevice(Context context) {
        return testDevice;
    }

    public static final class Builder {
        private boolean testDevice;

        public Builder addTestDevice(String deviceId) {
            if (deviceId != null && deviceId.length() > 0) {
                testDevice = true;
            }
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevice);
        }
    }
}
