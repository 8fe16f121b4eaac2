/*
 * Loads a Yandex native ad and shows it in the container it is given, keeping the loaded ad so a
 * new container can show it without a second request. showAd runs after both a load and an attach,
 * so whichever of the two comes second puts the ad on screen. clean detaches everything, and the
 * next attach then loads again.
 */
package com.calrovan.project.ads.yandex;

import android.content.Context;
import android.view.ViewGroup;

import com.calrovan.project.App;
import com.calrovan.project.ads.abs.AbstractNative;
import com.calrovan.project.ads.admob.AdMobNativePromo;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeBannerView;

import unnamed.AdCallback;
import unnamed.HostActivity;

/**
 * Loads a Yandex native ad and shows it in the ViewGroup it was given. The INativeAdEvent hears
 * start, loaded and end (a failed load).
 */
public class YandexAdsNative extends AbstractNative {
    private final String id;
    private final Context context;
    private ViewGroup viewGroup;
    private AdMobNativePromo.INativeAdEvent adEvent;
    /**
     * Set when a request starts and cleared in either listener method; isWait reports it.
     */
    private boolean loading;
    private NativeAd nativeAd;
    private NativeBannerView adView;

    public YandexAdsNative(String id, HostActivity activity) {
        this.id = id;
        // Requests made with this constructor use the activity as their context.
        this.context = activity;
    }

    public YandexAdsNative(String id) {
        this.id = id;
        // Requests made with this constructor use the Application as their context.
        this.context = App.getInstance();
    }

    /**
     * Shows the loaded ad in viewGroup, or starts a load when there is none.
     */
    @Override
    public void addNativeAdvanceView(ViewGroup viewGroup) {
        addNativeAdvanceView(viewGroup, adEvent);
        // Passes on the stored listener so that changing containers keeps it; a request starts
        // only when there is no ad and no load is running.
        if (nativeAd == null && !loading) reloadAd(null, null);
    }

    @Override
    public void addNativeAdvanceView(ViewGroup viewGroup, AdMobNativePromo.INativeAdEvent adEvent) {
        this.viewGroup = viewGroup;
        this.adEvent = adEvent;
        showAd();
    }

    @Override
    public void reloadAd(final AdCallback onAdLoaded, final AdCallback onAdFailed) {
        // Set before adStart, so isWait already reports true inside the listener's adStart.
        loading = true;
        if (adEvent != null) adEvent.adStart();
        // A new loader per request; overlapping requests each deliver to this object, and the last
        // ad to arrive is the one kept.
        NativeAdLoader loader = new NativeAdLoader(context);
        loader.setNativeAdLoadListener(new NativeAdLoadListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                loading = false;
                // The previous ad reference is replaced, and showAd swaps the view to the new ad.
                nativeAd = ad;
                showAd();
                if (adEvent != null) adEvent.adLoaded();
                if (onAdLoaded != null) onAdLoaded.call();
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // Cleared on failure as well, so a later attach without an ad can request again.
                loading = false;
                if (adEvent != null) adEvent.adEnd();
                if (onAdFailed != null) onAdFailed.call();
            }
        });
        loader.loadAd(new NativeAdRequestConfiguration.Builder(id).build());
    }

    @Override
    public boolean isWait() {
        return loading;
    }

    @Override
    public void clean() {
        removeAdView();
        // Dropping the ad makes the next single-argument addNativeAdvanceView start a new load.
        nativeAd = null;
        viewGroup = null;
        adEvent = null;
    }

    private void showAd() {
        // Nothing to show until both an ad and a container exist.
        if (nativeAd == null || viewGroup == null) return;
        // Detaching the previous view first keeps a single ad view when showAd runs again.
        removeAdView();
        adView = new NativeBannerView(viewGroup.getContext());
        adView.setAd(nativeAd);
        viewGroup.addView(adView);
    }

    private void removeAdView() {
        // The view is removed from whatever parent it has, which may be an earlier container
        // rather than the current viewGroup.
        if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }
}
