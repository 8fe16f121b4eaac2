// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
