/*
 * Turns a link into a safe file name: query and fragment go, then everything up to the last slash.
 */
package unnamed;

/**
 * File names taken from links.
 */
public class FileNameUtils {

    /** The link's last path segment, without its query, with only safe characters. */
    public static String fromUrl(String url) {
        String name = url.replaceAll("[?#].*", "");
        // With no slash, lastIndexOf gives -1, so the whole string stays.
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
