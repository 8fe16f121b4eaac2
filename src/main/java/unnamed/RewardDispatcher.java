/*
 * Every entry point ends in invalidateOptionsMenu, which makes the activity rebuild its menu and
 * so redraw the coin count; setup does this only when showCoins is true.
 */
package unnamed;

import android.app.Activity;

/**
 * Brings a screen's coin balance up to date (it is shown in the options menu) after coins change.
 */
public class RewardDispatcher {

    public static void setup(Activity activity, boolean showCoins) {
        if (showCoins) refresh(activity);
    }

    public static void refresh(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    public static void register(Activity activity) {
        refresh(activity);
    }

    public static void prepare(Activity activity) {
        refresh(activity);
    }

    public static void dispatch(Activity activity) {
        refresh(activity);
    }
}
