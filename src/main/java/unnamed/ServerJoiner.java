/*
 * Builds the game's add-server link and hands it to MinecraftUtils.start, limited to the game's
 * package.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Adds a server to the game's list through its link, and opens it there.
 */
public class ServerJoiner {

    /** True when the link went out. */
    public static boolean join(Activity activity, String name, String address, String port) {
        // Only the name is encoded; e.g. name "My World", address "host" and port "5000" give
        // "addExternalServer=My%20World|host:5000".
        Uri uri = Uri.parse("minecraft://?addExternalServer=" + Uri.encode(name) + "|" + address + ":" + port);
        return MinecraftUtils.start(activity, new Intent(Intent.ACTION_VIEW, uri).setPackage(MinecraftUtils.PACKAGE));
    }
}
