/*
 * Checks, under Robolectric, that the ad classes follow the ads_provider preference. Each test
 * writes the setting through setProvider, then calls the abstract factories or the ad they return,
 * and repeats this for every provider in its array. Callbacks append to a shared list, and the
 * main looper is idled before the list is compared, so the asserted order is the order in which
 * the queued callbacks ran. One activity, built per test instance, serves every loop round.
 */
package com.calrovan.project.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.calrovan.project.App;
import com.calrovan.project.ads.abs.AbstractBanner;
import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.calrovan.project.ads.abs.AbstractNative;
import com.calrovan.project.ads.abs.AbstractTabBanner;
import com.calrovan.project.ads.abs.AbstractVideoRewarded;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.HostActivity;
import unnamed.RewardAdCallback;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * setup() takes the activity through create, start and resume, so the factories that take it
     * always get a running activity.
     */
    private final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    /**
     * commit writes synchronously, so the factory calls made right after it see the new provider;
     * putString with null removes the key, which gives the no-setting case.
     */
    private static void setProvider(String provider) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("ads_provider", provider).commit();
    }

    @Test
    public void factoriesPickTheProviderTheSettingNames() {
        // The null round checks the default: with no setting, the factories must return the same
        // AdMob classes as for admob.
        for (String provider : new String[]{"yandex", "admob", null}) {
            setProvider(provider);
            String p = "yandex".equals(provider) ? "Yandex" : "AdMob";
            String[] names = {
                    AbstractBanner.getInstance(activity).getClass().getSimpleName(),
                    AbstractTabBanner.getInstance(activity).getClass().getSimpleName(),
                    AbstractNative.getInstance("id", activity).getClass().getSimpleName(),
                    AbstractNative.getInstancePromo("id").getClass().getSimpleName(),
                    AbstractNative.getInstance("id").getClass().getSimpleName(),
                    AbstractVideoRewarded.getInstance().getClass().getSimpleName(),
                    AbstractInterstitial.getInstance().getClass().getSimpleName()};
            // Positions line up with names: the AdMob side has three native classes (with
            // activity, promo, plain), while every Yandex native call yields the same class.
            String[] expected = p.equals("Yandex")
                    ? new String[]{"YandexAdsBanner", "YandexAdsTabBanner", "YandexAdsNative", "YandexAdsNative", "YandexAdsNative", "YandexAdsVideoRewarded", "YandexAdsInterstitial"}
                    : new String[]{"AdMobBanner", "AddMobTabBanner", "AdMobNativeAdvanceUnified", "AdMobNativePromo", "AdMobNative", "AdMobVideoRewarded", "AdMobInterstitial"};
            assertEquals(List.of(expected), List.of(names));
        }
    }

    @Test
    public void menuRewardedAdShowsProgressThenReachesOnRewarded() {
        for (String provider : new String[]{"admob", "yandex"}) {
            setProvider(provider);
            List<String> calls = new ArrayList<>();
            // Taken from the factory after the setting is written, so each round gets the current
            // provider's class.
            AbstractVideoRewarded rewarded = AbstractVideoRewarded.getInstance();
            rewarded.setProgressCallback(inProgress -> calls.add("progress " + inProgress));
            rewarded.loadMenuAd(activity, new RewardAdCallback() {
                @Override public void onRewarded() { calls.add("rewarded"); }
                @Override public void onAdClosed() { calls.add("closed"); }
            });
            // Before the looper runs, a started menu ad blocks further loading; once the flow has
            // closed, loading must be allowed again.
            assertFalse(rewarded.isLoadingAllowed());
            shadowOf(Looper.getMainLooper()).idle();
            // The provider is the assertion message, so a failure names the round that broke.
            assertEquals(provider, List.of("progress true", "progress false", "rewarded", "closed"), calls);
            assertTrue(rewarded.isLoadingAllowed());
        }
    }

    @Test
    public void nativeReloadReachesLoadedCallbackAndWaitsWhileLoading() {
        for (String provider : new String[]{"admob", "yandex"}) {
            setProvider(provider);
            List<String> calls = new ArrayList<>();
            FrameLayout root = new FrameLayout(activity);
            AbstractNative nativeAd = AbstractNative.getInstancePromo("id");
            nativeAd.addNativeAdvanceView(root, null);
            // The loaded callback records isWait at the moment it runs, so "loaded false" proves
            // the wait flag is cleared before the callback, while it is still true right after
            // reloadAd returns.
            nativeAd.reloadAd(() -> calls.add("loaded " + nativeAd.isWait()), () -> calls.add("failed"));
            assertTrue(nativeAd.isWait());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("loaded false"), calls);
            // One child in root shows the loaded ad went into the view given to
            // addNativeAdvanceView; clean must take it out again.
            assertEquals(1, root.getChildCount());
            nativeAd.clean();
            assertEquals(0, root.getChildCount());
        }
    }
}
