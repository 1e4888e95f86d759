// Stand-in for Vungle SDK (Vungle ads): settings built by the MoPub adapter; holds the four values, readable through getters.
package com.vungle.warren;

public class VungleSettings {
    private final long minimumSpaceForInit;
    private final long minimumSpaceForAd;
    private final boolean androidIdOptOut;
    private final boolean bannerRefreshDisabled;

    private VungleSettings(Builder builder) {
        minimumSpaceForInit = builder.minimumSpaceForInit;
        minimumSpaceForAd = builder.minimumSpaceForAd;
        androidIdOptOut = builder.androidIdOptOut;
        bannerRefreshDisabled = builder.bannerRefreshDisabled;
    }

    public long getMinimumSpaceForInit() {
        return minimumSpaceForInit;
    }

    public long getMinimumSpaceForAd() {
        return minimumSpaceForAd;
    }

    public boolean getAndroidIdOptOut() {
        return androidIdOptOut;
    }

    public boolean getBannerRefreshDisabled() {
        return bannerRefreshDisabled;
    }

    public static class Builder {
        /**
         * Unset sizes stay 0 in this stub, while the real builder starts them at non-zero
         * minimums.
         */
        private long minimumSpaceForInit;
        private long minimumSpaceForAd;
        private boolean androidIdOptOut;
        private boolean bannerRefreshDisabled;

        public Builder setMinimumSpaceForInit(long bytes) {
            minimumSpaceForInit = bytes;
            return this;
        }

        public Builder setMinimumSpaceForAd(long bytes) {
            minimumSpaceForAd = bytes;
            return this;
        }

        public Builder setAndroidIdOptOut(boolean optOut) {
            androidIdOptOut = optOut;
            return this;
        }

        public Builder disableBannerRefresh() {
            bannerRefreshDisabled = true;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(this);
        }
    }
}
