/*
 * Profile screen that keeps running totals as integer counters in the default shared preferences,
 * and writes the current coin count into the shop menu item's title. Purchase results are reported
 * as short toasts.
 */
package com.calrovan.project.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.App;

import unnamed.CoinTracker;
import unnamed.HostActivity;
import unnamed.ToastUtils;

/**
 * A screen with the player's profile: coins (shown on the shop menu item), totals, purchase messages.
 */
public class ActivityProfileMenu extends HostActivity {
    public final Profile profile = new Profile();

    /** The player's totals: coins spent and earned, downloads per category. */
    public static class Profile {

        public void onCoinsSpent(int coins) {
            add("profile_coins_spent", coins);
        }

        public void onCoinsEarned(int coins) {
            add("profile_coins_earned", coins);
        }

        public void onContentDownloaded(String category) {
            // The category is lowercased so "Maps" and "maps" share one counter, the key
            // profile_downloads_maps; each download adds 1.
            add("profile_downloads_" + category.toLowerCase(), 1);
        }

        /**
         * Read, add, write for one integer counter, starting from 0 when the key is absent. It
         * uses the Application rather than an activity, so the static method works without a
         * screen, and apply writes in the background without making the caller wait.
         */
        private static void add(String key, int amount) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            prefs.edit().putInt(key, prefs.getInt(key, 0) + amount).apply();
        }
    }

    public void showSuccess() {
        ToastUtils.show(this, R.string.purchase_successful);
    }

    public void showFailure() {
        // A failed purchase is reported with the purchase_pending text.
        ToastUtils.show(this, R.string.purchase_pending);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shop = menu.findItem(R.id.shop);
        // This runs whenever the menu is prepared, so the coin count is current each time the menu
        // is shown; a menu without a shop item is left unchanged.
        if (shop != null) shop.setTitle(getString(R.string.coins_amount_format, CoinTracker.getCoins()));
        return super.onPrepareOptionsMenu(menu);
    }
}
