/*
 * Checks and requests the storage access needed to write into the game's folders, choosing how to
 * ask by Android version. The shared list holds callbacks waiting for the user's answer, and
 * PermissionRequestDialog's state removes a callback from it once the request stops being pending.
 * track only starts the request. The outcome arrives later, either when the user returns from a
 * settings page or through the fragment's onRequestPermissionsResult.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the game's worlds on shared storage: its state, and the request for it.
 */
public class PermissionDialog {
    /** Requests waiting for the user's answer. */
    public static final List<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        Fragment getFragment();

        void onResult(boolean isGranted, boolean dismissAfterGrant);

        void attach(Callback callback);

        void onReturn();
    }

    public static boolean isGranted(Context context) {
        return StorageUtils.hasStorageAccess(context);
    }

    /** Asks the system for the access; the answer comes back to the callback's fragment. */
    @SuppressWarnings("deprecation")
    public static void track(Callback callback) {
        Fragment fragment = callback.getFragment();
        // From Android 11 (R), broad file access is granted on a system settings page for this
        // package rather than by a runtime prompt, so the app learns the outcome only when the
        // user comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fragment.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + fragment.requireContext().getPackageName())));
        } else {
            // Older versions use the runtime prompt, and its answer comes back to the fragment's
            // onRequestPermissionsResult with request code 1.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
