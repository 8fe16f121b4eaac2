// Stand-in for the Yandex Mobile Ads SDK (old API, 5.x and before), which is not served here.
// A banner: a request is filled with a blank test ad after a post to the main looper.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    private String adUnitId;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View ad = new View(getContext());
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setContentDescription("Test ad " + adUnitId);
            removeAllViews();
            // The height is fixed at 50 dp, since this stub takes no ad size.
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        });
    }
}
