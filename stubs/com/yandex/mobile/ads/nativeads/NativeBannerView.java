// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
// Shows a native ad as a blank test ad.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class NativeBannerView extends FrameLayout {

    public NativeBannerView(Context context) {
        super(context);
    }

    /**
     * Ignores the ad, showing only a gray 120 dp block.
     */
    public void setAd(NativeAd nativeAd) {
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (120 * getResources().getDisplayMetrics().density));
    }
}
