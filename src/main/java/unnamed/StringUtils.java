package unnamed;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.App;

/**
 * Text helpers: links, sizes, versions, counts and descriptions.
 */
public class StringUtils {

    /** The content server's address: the system property "content.server.url", else the resource. */
    public static String getServerUrl() {
        return System.getProperty("content.server.url", App.getInstance().getString(R.string.content_server_url));
    }

    /** A path on the content server as a full link; a full link stays as it is. */
    public static String toFullUrl(String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) return link;
        return getServerUrl() + link;
    }

    /** The links of a comma separated list. */
    public static String[] splitLinks(String links) {
        return links.split("\\s*,\\s*");
    }
}
