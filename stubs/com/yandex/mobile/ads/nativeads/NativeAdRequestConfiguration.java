// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
package com.yandex.mobile.ads.nativeads;

public class NativeAdRequestConfiguration {

    public static class Builder {
        /**
         * The ad unit id is dropped.
         */
        public Builder(String adUnitId) {
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration();
        }
    }
}
