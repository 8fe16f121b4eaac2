/*
 * AdMobNative that loads its ads with the given activity as context, instead of the Application.
 */
package com.calrovan.project.ads.admob;

import unnamed.HostActivity;

/**
 * The screen's native ad, loaded with the activity as its context.
 */
public class AdMobNativeAdvanceUnified extends AdMobNative {

    public AdMobNativeAdvanceUnified(String id, HostActivity activity) {
        super(id, activity);
    }
}
