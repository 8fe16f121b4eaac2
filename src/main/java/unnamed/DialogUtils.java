/*
 * Shows simple alert dialogs built from string resources, each with a single OK button.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.appblockgames.buildings.autobuilder.mcpe.R;

public class DialogUtils {

    /** A message with an OK button. */
    public static void show(Activity activity, int titleRes, int messageRes, boolean cancelable) {
        // Nothing is shown for an activity that is finishing, because a dialog needs a live
        // window.
        if (activity.isFinishing()) return;
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setCancelable(cancelable).setPositiveButton(R.string.ok, null).show();
    }

    public static void showAfterDownload(Activity activity) {
        show(activity, R.string.download_complete, R.string.download_complete_description, true);
    }
}
