package unnamed;

import android.app.Activity;

import com.appblockgames.buildings.autobuilder.mcpe.R;

/**
 * Tells that a purchase did not go through.
 */
public class ErrorDialog {

    public static void showError(Activity activity) {
        DialogUtils.show(activity, R.string.error, R.string.purchase_error, true);
    }
}
