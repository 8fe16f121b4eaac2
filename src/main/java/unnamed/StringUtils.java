/*
 * Turns server data into display text and links: paths are resolved against the content server's
 * address, and sizes and counts are shortened to one decimal, with the decimal mark of the default
 * locale.
 */
package unnamed;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.App;

import java.util.Locale;

/**
 * Text helpers: links, sizes, versions, counts and descriptions.
 */
public class StringUtils {

    /** The content server's address: the system property "content.server.url", else the resource. */
    public static String getServerUrl() {
        // The property is read on every call, so setting it at run time changes every link built
        // afterwards.
        return System.getProperty("content.server.url", App.getInstance().getString(R.string.content_server_url));
    }

    /** A path on the content server as a full link; a full link stays as it is. */
    public static String toFullUrl(String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) return link;
        return getServerUrl() + link;
    }

    /** The links of a comma separated list. */
    public static String[] splitLinks(String links) {
        // Spaces around each comma are dropped, so "a.zip , b.zip" gives ["a.zip", "b.zip"];
        // spaces at the very start or end stay.
        return links.split("\\s*,\\s*");
    }

    /** A size in bytes as "2.4 MB", "512 KB" or "12 B". */
    public static String formatSize(long bytes) {
        if (bytes >= 1024 * 1024) return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024f * 1024f));
        // Whole kilobytes, rounded down: 1536 bytes give "1 KB".
        if (bytes >= 1024) return (bytes / 1024) + " KB";
        return bytes + " B";
    }

    public static String formatVersion(String version) {
        // Null or empty gives an empty string, and "1.20" gives "v1.20".
        return version == null || version.isEmpty() ? "" : "v" + version;
    }

    /** The server's text with its escaped line breaks made real, trimmed. */
    public static String formatDescription(String description) {
        // Replaces the two characters backslash and n, not an actual line break.
        return description.replace("\\n", "\n").trim();
    }

    /** A count as "950", "1.2K" or "3.4M"; none as "0". */
    public static String formatCount(Integer count) {
        if (count == null) return "0";
        if (count >= 1000000) return String.format(Locale.getDefault(), "%.1fM", count / 1000000f);
        if (count >= 1000) return String.format(Locale.getDefault(), "%.1fK", count / 1000f);
        return String.valueOf(count);
    }
}
