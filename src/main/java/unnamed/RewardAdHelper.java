/*
 * Shows a three-button offer dialog and forwards the choice to the caller's Callback; the shared
 * instance holds no state. Each button closes the dialog, and dismissing it another way, such as
 * with back, calls none of the methods.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.appblockgames.buildings.autobuilder.mcpe.R;

/**
 * Offers the player coins for watching a rewarded video.
 */
public class RewardAdHelper {
    private static final RewardAdHelper instance = new RewardAdHelper();

    public interface Callback {
        void onPositive();

        void onNeutral();

        void onNegative();
    }

    public static RewardAdHelper getInstance() {
        return instance;
    }

    public void show(Activity activity, Callback callback) {
        // The dialog is built and shown on each call, so the activity must still be alive.
        new AlertDialog.Builder(activity).setTitle(R.string.reward).setMessage(R.string.reward_ad_offer)
                .setPositiveButton(R.string.watch_video, (dialog, which) -> callback.onPositive())
                .setNeutralButton(R.string.get_coins, (dialog, which) -> callback.onNeutral())
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> callback.onNegative())
                .show();
    }
}
