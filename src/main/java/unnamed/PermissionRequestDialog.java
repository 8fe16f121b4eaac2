/*
 * Explains why storage access is needed and starts the request through a
 * PermissionDialog.Callback. Tapping grant marks the request pending and hands control to the
 * callback. When the dialog resumes while still pending, as after the settings page, the
 * callback's onReturn runs, and a runtime answer goes to onResult. The callback is a plain field
 * that is not kept in the arguments, so setCallback must run before grant is tapped, and a
 * recreated dialog has none.
 */
package unnamed;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.appblockgames.buildings.autobuilder.mcpe.R;

/**
 * Explains why storage access is needed and asks for it.
 */
public class PermissionRequestDialog extends DialogFragment {
    public final PermissionState permissionState = new PermissionState();
    private PermissionDialog.Callback callback;

    /** Whether a request is out with the system. */
    public static class PermissionState {
        public boolean pending;

        public void setPending(boolean pending, PermissionDialog.Callback callback) {
            this.pending = pending;
            // Clearing pending also drops the callback from the shared waiting list; setting it
            // leaves the list unchanged.
            if (!pending) PermissionDialog.callbacks.remove(callback);
        }
    }

    /**
     * The fragment manager uses this constructor when it recreates the dialog; the title and text
     * then come from the saved arguments.
     */
    public PermissionRequestDialog() {
    }

    public PermissionRequestDialog(int titleRes, String description) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putString("description", description);
        setArguments(args);
    }

    public void setCallback(PermissionDialog.Callback callback) {
        this.callback = callback;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(args.getInt("title"))
                .setMessage(args.getString("description"))
                .setPositiveButton(R.string.grant_access, null)
                .setNegativeButton(R.string.cancel, (d, which) -> dismiss()).create();
        // The dialog stays up while the user answers the system.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Without a callback the tap is ignored and the dialog stays open.
            if (callback == null) return;
            permissionState.setPending(true, callback);
            callback.attach(callback);
        }));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so onReturn can be called more than once while the request is
        // still pending.
        if (permissionState.pending && callback != null) callback.onReturn();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (callback != null) {
            // An empty result array, which an interrupted request can give, counts as refused;
            // true asks for the dialog to be dismissed after a grant.
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, true);
        }
    }
}
