/*
 * Yandex banner laid over the bottom of the activity's content frame. onCreate builds, attaches
 * and loads it and needs the activity's content to exist already; hideBanner before onCreate does
 * nothing.
 */
package com.calrovan.project.ads.yandex;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrovan.project.ads.abs.AbstractBanner;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

/**
 * Loads a Yandex banner into the activity's content frame, at its bottom edge.
 */
public class YandexAdsBanner extends AbstractBanner {
    private final Activity activity;
    private BannerAdView adView;

    public YandexAdsBanner(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        adView = new BannerAdView(activity);
        adView.setAdUnitId("YOUR_YANDEX_BANNER_ID");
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
