/*
 * Carries one world's data and places the build's working files under the app's private files
 * folder. Items travel as bytes through Java serialization, and serialize and deserialize return
 * null on any failure. Every field goes along, including workPath and the source and target paths.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import com.calrovan.project.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * One of the player's worlds: its folder, name, last played time (seconds) and spawn position.
 * workPath is the copy the build works on; sourcePath and targetPath name a world that has to be
 * copied to where the app can write it first (null when the world is read in place).
 */
public class WorldItem implements Serializable {

    public String name, worldPath, workPath, sourcePath, targetPath;
    public long lastPlayed;
    public int playerX, playerY, playerZ;

    public static String getRotationDir() {
        return App.getInstance().getFilesDir() + "/rotation";
    }

    public static String getTempDir() {
        return App.getInstance().getFilesDir() + "/temp";
    }

    /**
     * The zip of the world as it was before the last build, which undo unpacks.
     */
    public static String getBackupDir() {
        return App.getInstance().getFilesDir() + "/backups/last.zip";
    }

    public static void ensureDirectories() {
        // Creating the parent of last.zip makes the backups folder, which also holds the per-world
        // zips.
        new File(getBackupDir()).getParentFile().mkdirs();
    }

    public static WorldItem deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // A stream that holds another type fails the cast and also returns null.
            return (WorldItem) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (Exception e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * [0] is the zip of the world as it was before the app first built into it.
     */
    public File[] getWorldFiles() {
        // A world at ".../abc" maps to backups/abc.zip, beside last.zip.
        return new File[]{new File(new File(getBackupDir()).getParentFile(), new File(worldPath).getName() + ".zip")};
    }

    /**
     * A building goes only into a world kept in the game's database format.
     */
    public boolean isCompatible(String buildingName) {
        return new File(worldPath, "db").isDirectory();
    }

    public CharSequence getLastPlayedText(Context context) {
        // lastPlayed is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects; the text is the date, a space, then the time, in the device's formats.
        Date date = new Date(lastPlayed * 1000);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    @Override
    public String toString() {
        // Returns the name alone, so any list that shows items through toString shows their names.
        return name;
    }
}
