/*
 * Loads an AdMob native ad and shows it in the container it is given, keeping the loaded ad so a
 * new container can show it without a second request. showAd runs after both a load and an attach,
 * so whichever of the two comes second puts the ad on screen. clean detaches and destroys
 * everything, and the next attach then loads again.
 */
package com.calrovan.project.ads.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovan.project.App;
import com.calrovan.project.ads.abs.AbstractNative;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import unnamed.AdCallback;

/**
 * Loads a native ad with AdLoader and shows it in the ViewGroup it was given; the other AdMob
 * natives build on it. The optional INativeAdEvent hears start, loaded and end (a failed load).
 */
public class AdMobNative extends AbstractNative {
    private final String id;
    private final Context context;
    private ViewGroup viewGroup;
    /**
     * Listener for load progress; it stays set until clean or a call to the two-argument
     * addNativeAdvanceView replaces it.
     */
    private AdMobNativePromo.INativeAdEvent adEvent;
    private AdLoader adLoader;
    /**
     * The latest loaded ad, kept across containers; null before the first load and after clean.
     */
    private NativeAd nativeAd;
    /**
     * The one view currently showing nativeAd, rebuilt on each showAd.
     */
    private NativeAdView adView;

    public AdMobNative(String id) {
        // Without a given context, requests use the Application.
        this(id, App.getInstance());
    }

    protected AdMobNative(String id, Context context) {
        this.id = id;
        this.context = context;
    }

    /**
     * Shows the loaded ad in viewGroup, or starts a load when there is none.
     */
    @Override
    public void addNativeAdvanceView(ViewGroup viewGroup) {
        // Passes on the stored listener so that changing containers keeps it; a request starts
        // only when there is no ad and no load is running.
        addNativeAdvanceView(viewGroup, adEvent);
        if (nativeAd == null && !isWait()) reloadAd(null, null);
    }

    @Override
    public void addNativeAdvanceView(ViewGroup viewGroup, AdMobNativePromo.INativeAdEvent adEvent) {
        this.viewGroup = viewGroup;
        this.adEvent = adEvent;
        showAd();
    }

    @Override
    public void reloadAd(final AdCallback onAdLoaded, final AdCallback onAdFailed) {
        // adStart fires before the request is built. A new AdLoader replaces the field, so isWait
        // follows only the latest request.
        if (adEvent != null) adEvent.adStart();
        adLoader = new AdLoader.Builder(context, id)
                .forNativeAd(ad -> {
                    // A newer ad replaces the old one, which is destroyed first to free it; showAd
                    // then rebuilds the view around the new ad.
                    if (nativeAd != null) nativeAd.destroy();
                    nativeAd = ad;
                    showAd();
                    if (adEvent != null) adEvent.adLoaded();
                    if (onAdLoaded != null) onAdLoaded.call();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (adEvent != null) adEvent.adEnd();
                        if (onAdFailed != null) onAdFailed.call();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isWait() {
        // False before any request and after the latest request has ended, whether it succeeded or
        // failed.
        return adLoader != null && adLoader.isLoading();
    }

    @Override
    public void clean() {
        removeAdView();
        // The view is detached before its ad is destroyed, so nothing on screen still refers to a
        // destroyed ad.
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
        viewGroup = null;
        adEvent = null;
    }

    private void showAd() {
        // Nothing to show until both an ad and a container exist.
        if (nativeAd == null || viewGroup == null) return;
        // Detaching the previous view first keeps a single ad view when showAd runs again.
        removeAdView();
        adView = new NativeAdView(viewGroup.getContext());
        adView.setNativeAd(nativeAd);
        viewGroup.addView(adView);
    }

    private void removeAdView() {
        // The view is removed from whatever parent it has, which may be an earlier container
        // rather than the current viewGroup.
        if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }
}
