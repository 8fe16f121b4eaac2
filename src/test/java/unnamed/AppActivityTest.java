/*
 * Exercises the main menu of AppActivity against the stub content server of ContentServerRule.
 * launch writes the user id and publish flag to PrefsStorage, builds the activity and idles the
 * main looper. tile then finds a menu tile's view holder by its visible title, and click taps it
 * and returns the next activity the shadow recorded as started. Preferences written before a later
 * launch show which hide rules are read at creation. The slider tests first wait for sliderAdapter
 * to be set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.activity.ActivityCategory;
import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.activity.ActivityWebViewSurvey;
import com.calrovan.project.activity.youtube.ActivityGoogleSignIn;
import com.calrovan.project.adapter.ItemViewPagerAdapter;
import com.calrovan.project.apps.addonscreator.activity.ActivityCreator;
import com.calrovan.project.apps.craftguide.activity.ActivityCraftGuide;
import com.calrovan.project.apps.skins.ActivitySkinsStealer;
import com.calrovan.project.editor.ui.activity.ActivitySkinEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AppActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();
    private AppActivity activity;

    private void launch(String userId, boolean publish) {
        // commit writes synchronously, so the activity built next reads these values on create; a
        // null user id removes the key.
        PrefsStorage.prefs().edit().putString("user_id", userId).putBoolean("publish_enabled", publish).commit();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItemViewHolder tile(String title) {
        RecyclerView menu = activity.findViewById(R.id.recyclerViewMenu);
        for (int i = 0; i < activity.menuItems.size(); i++) {
            MenuItemViewHolder holder = (MenuItemViewHolder) menu.findViewHolderForAdapterPosition(i);
            if (holder.titleView.getText().toString().equals(title)) return holder;
        }
        throw new AssertionError(title);
    }

    private Intent click(String title) {
        tile(title).itemLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tilesShowBadgesForNewItemsAndFollowTheHideRules() {
        // With no user and publishing off, Publish Addon and Survey are hidden, and YouTube is
        // shown because the subscription flag is unset.
        launch(null, false);
        List<String> badged = new ArrayList<>();
        for (MenuItemData item : activity.menuItems) {
            MenuItemViewHolder holder = tile(item.getTitle());
            if (holder.newCountLayout.getVisibility() == View.VISIBLE) {
                // A badge may appear only on an item marked new, with a count from 1 to 9; the
                // served data gives three such tiles.
                assertTrue(item.isNew());
                int count = Integer.parseInt(holder.newCountText.getText().toString());
                assertTrue(count >= 1 && count <= 9);
                badged.add(item.getTitle());
            }
        }
        assertEquals(3, badged.size());
        assertEquals(View.GONE, tile("Publish Addon").menuRootLayout.getVisibility());
        assertEquals(View.GONE, tile("Survey").menuRootLayout.getVisibility());
        assertEquals(View.VISIBLE, tile("YouTube").menuRootLayout.getVisibility());
        // Opening a badged tile clears its badge.
        click(badged.get(0));
        assertEquals(View.GONE, tile(badged.get(0)).newCountLayout.getVisibility());

        // With the subscription flag and a user id, YouTube hides and Publish Addon and Survey
        // appear; u1 in COMPLETED_SURVEYS then hides Survey on the next launch.
        PrefsStorage.prefs().edit().putBoolean("YOUTUBE_SUBSCRIPTION_KEY", true).commit();
        launch("u1", true);
        assertEquals(View.VISIBLE, tile("Publish Addon").menuRootLayout.getVisibility());
        assertEquals(View.VISIBLE, tile("Survey").menuRootLayout.getVisibility());
        assertEquals(View.GONE, tile("YouTube").menuRootLayout.getVisibility());
        PrefsStorage.prefs().edit().putStringSet("COMPLETED_SURVEYS", Set.of("u1")).commit();
        launch("u1", true);
        assertEquals(View.GONE, tile("Survey").menuRootLayout.getVisibility());
    }

    @Test
    public void eachTileOpensItsTarget() throws Exception {
        launch("u1", true);
        Intent intent = click("Buildings");
        assertEquals(ActivityCategory.class.getName(), intent.getComponent().getClassName());
        assertEquals("#BuildingsCategory", intent.getStringExtra("FRAGMENT_NAME"));
        // The tile's JSON travels as FRAGMENT_DATA_ITEM, and its title matches the tile.
        assertEquals("Buildings", new JSONObject(intent.getStringExtra("FRAGMENT_DATA_ITEM")).getString("title"));
        assertEquals("#Maps", click("Maps").getStringExtra("FRAGMENT_NAME"));
        assertEquals(ActivitySkinEditor.class.getName(), click("Skins Editor").getComponent().getClassName());
        assertEquals(ActivitySkinsStealer.class.getName(), click("Skins Stealer").getComponent().getClassName());
        assertEquals(ActivityCreator.class.getName(), click("Addons Creator").getComponent().getClassName());
        assertEquals(ActivityCraftGuide.class.getName(), click("Craft Guide").getComponent().getClassName());
        intent = click("Survey");
        assertEquals(ActivityWebViewSurvey.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("EXTRA"));
        click("Publish Addon");
        // Publish Addon opens a dialog fragment in place rather than starting an activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PublishAddon") instanceof PublishDialog);
        click("YouTube");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityGoogleSignIn.class.getName(), signIn.intent.getComponent().getClassName());
        // YouTube starts sign-in for a result under request code 777.
        assertEquals(777, signIn.requestCode);
    }

    @Test
    public void premiumSliderHasNoAdPagesAndASignInHidesTheYouTubeTile() {
        // Premium is set before launch, so the slider is built without ad pages.
        PrefsStorage.prefs().edit().putBoolean("premium", true).commit();
        launch(null, true);
        ContentServerRule.await(() -> activity.sliderAdapter != null);
        for (SliderItem item : activity.sliderAdapter.items) assertFalse(item.isAd());
        click("YouTube");
        // RESULT_OK from sign-in hides the YouTube tile and stores the flag that later launches
        // read.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tile("YouTube").menuRootLayout.getVisibility());
        assertTrue(PrefsStorage.get().getBoolean("YOUTUBE_SUBSCRIPTION_KEY", false));
    }

    @Test
    public void getCoinsGrantsCoinsAfterTheRewardedAd() {
        launch(null, true);
        // Coins are read before the tap, so the gain is checked against the configured reward.
        int coins = CoinTracker.getCoins();
        MenuItemViewHolder holder = tile("Get Coins");
        holder.itemLayout.performClick();
        // Until the looper runs, the tile shows progress and is disabled against a second tap.
        assertEquals(View.VISIBLE, holder.rewardProgress.getVisibility());
        assertFalse(holder.itemLayout.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, holder.rewardProgress.getVisibility());
        assertEquals(coins + SettingsManager.getInstance().getRewardCoins(), CoinTracker.getCoins());
        // The reward is then confirmed in a RewardDialog under the tag Ads.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Ads") instanceof RewardDialog);
    }

    @Test
    public void removeAdsGoesToThePurchaseFlowAndStaysUnpaid() {
        launch(null, true);
        MenuItemViewHolder holder = tile("Remove Ads");
        // removeAdsPending is static, so setting it simulates a purchase already running.
        MenuItemViewHolder.removeAdsPending = true;
        holder.itemLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tap while a purchase is pending starts none", MenuItemViewHolder.removeAdsPending);
        MenuItemViewHolder.removeAdsPending = false;
        holder.itemLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the store's answer ends the flow", MenuItemViewHolder.removeAdsPending);
        // No purchase comes back, so premium stays off.
        assertFalse(PremiumUtils.isPremium());
    }

    @Test
    public void sliderShowsHotItemsWithAdPagesScrollsSkipsAdsAndOpensItems() {
        launch(null, true);
        ContentServerRule.await(() -> activity.sliderAdapter != null);
        ItemViewPagerAdapter slider = activity.sliderAdapter;
        StringBuilder pages = new StringBuilder();
        for (SliderItem item : slider.items) pages.append(item.isAd() ? "A" : "I");
        assertEquals("IIAIIA", pages.toString());
        assertNotNull(slider.timer);
        // Running the timer task by hand moves the pager from page 0 to 1 without waiting for the
        // timer.
        slider.timerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPagerSlider);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("online, the ad page stays to be seen", 2, pager.getCurrentItem());
        // With no active network, landing on ad page 2 moves on to item page 3, while the ad view
        // still holds one child.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(1, slider.adRootView.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager places pages one width apart, so the child whose left edge is 3 widths
            // away is page 3.
            if (pager.getChildAt(i).getLeft() == 3 * pager.getWidth()) pager.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityItem.class.getName(), intent.getComponent().getClassName());
        assertEquals("More Tools", intent.getStringExtra("ITEM_NAME"));
    }
}
