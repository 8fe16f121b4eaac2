/*
 * Answers a permission request at once by handing its request code back to the activity, if that
 * activity implements Callback; otherwise nothing happens.
 */
package unnamed;

import android.app.Activity;

/**
 * Permissions for a download. Items go to the app's own external files folder, which needs
 * none, so the screen goes straight on.
 */
public class PermissionManager {

    public interface Callback {
        void onPermissionResult(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        if (activity instanceof Callback) ((Callback) activity).onPermissionResult(requestCode);
    }
}
