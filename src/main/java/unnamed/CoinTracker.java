/*
 * Keeps the coin balance and two name sets in the app's preferences: items unlocked, and items
 * already rewarded for being owned. Each write reads the current value, changes it and saves it
 * with apply. getSku turns a price into the product id of a coin pack.
 */
package unnamed;

import org.json.JSONObject;

import java.util.Set;

/**
 * The player's coins and the items unlocked with coins or rewarded videos.
 */
public class CoinTracker {
    /**
     * Must stay in ascending order, because getSku takes the first pack that is large enough.
     */
    private static final int[] PACKS = {100, 500, 2000, 6000, 20000, 50000};

    public static int getCoins() {
        return PrefsStorage.prefs().getInt("coins", 0);
    }

    /** Adds coins (a negative amount spends them). */
    public static void addCoins(int coins) {
        // Reads the balance, then writes it back; with a balance of 1000, an amount of -300 stores
        // 700.
        PrefsStorage.prefs().edit().putInt("coins", getCoins() + coins).apply();
    }

    /** The coin pack to buy for a price: the smallest one that covers it. */
    public static String getSku(int price) {
        for (int pack : PACKS) {
            // A price of 600 skips 100 and 500 and returns "2000_coins"; a price of exactly 500
            // returns "500_coins".
            if (pack >= price) return pack + "_coins";
        }
        // A price above every pack, such as 80000, still gets the largest one, "50000_coins".
        return PACKS[PACKS.length - 1] + "_coins";
    }

    public static void unlock(Item item) {
        addName("unlocked", item);
    }

    /** True only the first time it is asked for an item: the reward for having it is given once. */
    public static boolean firstHavingReward(Item item) {
        return addName("rewarded_for_having", item);
    }

    /** Adds the item's name to the stored set under key; false if it was there already. */
    private static boolean addName(String key, Item item) {
        Set<String> names = PrefsStorage.get().getStringSet(key);
        // Set.add returns false for a name already in the set, and that gives the once-only
        // answer.
        boolean added = names.add(item.getName());
        PrefsStorage.prefs().edit().putStringSet(key, names).apply();
        return added;
    }

    public static boolean isUnlocked(JSONObject json) {
        // An entry without a name is looked up as the empty string.
        return PrefsStorage.get().getStringSet("unlocked").contains(json.optString("name"));
    }
}
