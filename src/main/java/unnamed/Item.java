/*
 * Reads one catalogue entry's JSON: each getter reads its key on every call with opt defaults
 * (empty string, 0, false), so a missing key never throws. Only downloadCount is read once into a
 * mutable public field, which the sort by downloads uses. getFile joins the app's external files
 * folder, the per-item folder from PathUtils and a safe name taken from the file link.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * One entry of the content server's catalogue, read from its JSON.
 */
public class Item {
    private final JSONObject json;
    public int downloadCount;

    public Item(JSONObject json) {
        this.json = json;
        // Copied once, so changing the count never touches the JSON; a missing key gives 0.
        this.downloadCount = json.optInt("downloads");
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return json.optString("name");
    }

    public String getCategory() {
        return json.optString("category");
    }

    /** The category a "Hot" item comes from; the category itself for the others. */
    public String getOriginalCategory() {
        // Falls back to getCategory when the key is absent.
        return json.optString("original_category", getCategory());
    }

    /** The pictures' links, comma separated. */
    public String getImageLink() {
        // Gives null rather than an empty string when the key is absent, so callers can skip
        // loading a picture.
        return json.optString("image", null);
    }

    /** The item file's link on the content server. */
    public String getFileName() {
        return json.optString("file");
    }

    public String getDescriptionPath() {
        return json.optString("description");
    }

    /** The price in coins; 0 for a free item. */
    public int getPrice() {
        return json.optInt("price");
    }

    /** The file's size in bytes. */
    public long getSize() {
        return json.optLong("size");
    }

    public int getSizeX() {
        return json.optInt("size_x");
    }

    public int getSizeY() {
        return json.optInt("size_y");
    }

    public int getSizeZ() {
        return json.optInt("size_z");
    }

    public String getVersion() {
        return json.optString("version");
    }

    /** False for an item that is only unlocked by a rewarded video. */
    public boolean isDownloadable() {
        return json.optBoolean("downloadable");
    }

    /** Where the item's file is downloaded to. */
    public File getFile(Context context) {
        // The name is the link's last segment made safe by FileNameUtils.fromUrl, e.g. "/files/My
        // Map.mcworld" gives "My_Map.mcworld".
        return new File(context.getExternalFilesDir(null) + PathUtils.getItemPath(this) + FileNameUtils.fromUrl(getFileName()));
    }
}
