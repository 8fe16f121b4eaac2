/*
 * Helpers around the game's package. isInstalled asks the package manager, isRunning scans the
 * running processes, and open starts the game's launcher activity. importFile hands a downloaded
 * file to the game through the app's FileProvider. Every path that means the game is missing shows
 * the same not-installed toast.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import java.io.File;

/**
 * The game: installed, running, opened, and files handed to it for import.
 */
public class MinecraftUtils {
    public static final String PACKAGE = "com.mojang.minecraftpe";

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list can be null, which counts as not running.
        if (manager == null || manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (PACKAGE.equals(process.processName)) return true;
        }
        return false;
    }

    public static void open(Activity activity) {
        // Null when no launch intent exists for the package, e.g. the game isn't installed.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent == null) {
            ToastUtils.show(activity, R.string.minecraft_not_installed);
            return;
        }
        activity.startActivity(intent);
    }

    /** Opens the downloaded file in the game, which imports it. */
    public static void importFile(Activity activity, String name, String destPath, Uri uri) {
        // Only the URI's path is used to rebuild a File, so uri must point at a file on disk; the
        // file is shared under the authority package name plus ".files".
        Uri content = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(uri.getPath()));
        // Setting the package means only the game handles the intent; the read-permission flag
        // lets it open the content URI, and EXTRA_TITLE carries the name.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(content, "application/octet-stream")
                .setPackage(PACKAGE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_TITLE, name);
        start(activity, intent);
    }

    /** True when the intent went out. */
    static boolean start(Activity activity, Intent intent) {
        // Returns false and shows the toast when nothing in the target package accepts the intent.
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.minecraft_not_installed);
            return false;
        }
    }
}
