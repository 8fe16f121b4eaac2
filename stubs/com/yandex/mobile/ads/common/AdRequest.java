// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
package com.yandex.mobile.ads.common;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
