/*
 * Shows a fixed message dialog whose only OK button just dismisses it. getInstance returns a new
 * fragment on each call, so nothing is shared between shows.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appblockgames.buildings.autobuilder.mcpe.R;

/**
 * Tells the player how to have an addon published in the catalogue.
 */
public class PublishDialog extends DialogFragment {

    public static PublishDialog getInstance() {
        return new PublishDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building the dialog here lets the fragment manager rebuild it after a configuration
        // change.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.publish_addon)
                .setMessage(R.string.publish_addon_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
