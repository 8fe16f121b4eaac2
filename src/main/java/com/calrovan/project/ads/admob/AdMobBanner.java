/*
 * AdMob banner laid over the bottom of the activity's content frame. onCreate builds, attaches and
 * loads it and needs the activity's content to exist already; hideBanner before onCreate does
 * nothing.
 */
package com.calrovan.project.ads.admob;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrovan.project.ads.abs.AbstractBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads a AdMob banner into the activity's content frame, at its bottom edge.
 */
public class AdMobBanner extends AbstractBanner {
    private final Activity activity;
    private AdView adView;

    public AdMobBanner(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        adView = new AdView(activity);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
        ViewGroup container = activity.findViewById(android.R.id.content);
        // FrameLayout gravity pins the banner to the bottom edge over the content, which is not
        // pushed aside, so the banner can cover the content's lower part.
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void hideBanner() {
        // GONE keeps the view attached and loaded; it only stops drawing and taking space.
        if (adView != null) adView.setVisibility(View.GONE);
    }
}
