// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here.
// A banner: a request is filled with a blank test ad after a post to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * No ad size or ad unit ID is required, whereas the SDK's AdView throws unless both are set
     * before loadAd.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            View ad = new View(getContext());
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setContentDescription("Test ad " + adUnitId);
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        });
    }
}
