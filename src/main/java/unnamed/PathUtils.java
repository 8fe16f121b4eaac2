/*
 * Builds an item's folder path from its category and turns an item into its JSON text.
 */
package unnamed;

/**
 * Paths of items on the device.
 */
public class PathUtils {

    /** The item's folder under the app's external files folder, e.g. "/buildings/". */
    public static String getItemPath(Item item) {
        return "/" + item.getOriginalCategory().toLowerCase() + "/";
    }

    public static String toJson(Item item) {
        return item.getJson().toString();
    }
}
