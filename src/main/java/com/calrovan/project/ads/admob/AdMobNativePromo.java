/*
 * AdMobNative that loads with the Application context, and holds the INativeAdEvent type that both
 * native classes report load progress to.
 */
package com.calrovan.project.ads.admob;

/**
 * The slider's native ad, whose page hears the load through INativeAdEvent.
 */
public class AdMobNativePromo extends AdMobNative {

    public interface INativeAdEvent {
        void adLoaded();

        void adEnd();

        void adStart();
    }

    public AdMobNativePromo(String id) {
        super(id);
    }
}
