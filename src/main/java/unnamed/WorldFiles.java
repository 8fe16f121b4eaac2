/*
 * Each operation reports success as a boolean and swallows exceptions, so callers only branch on
 * true or false. unzip with merge off stages through a sibling ".unzip" folder and calls itself
 * with merge on. verify writes a backup with zip and counts its entries back. readArea fills a
 * BuildArea, whose sizes count both end blocks.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File work of a build: unpacking the model and backups, copying worlds, making backups.
 * A model zip holds db/ (its database) and area.txt ("startX startY startZ endX endY endZ").
 */
public class WorldFiles {

    /**
     * Unpacks zip into dest. Unless merge, the zip is unpacked beside dest and replaces it only when
     * whole, so a restore is exact and a failed one leaves dest untouched.
     */
    public static boolean unzip(Context context, WorldFile zip, String dest, boolean merge) {
        if (!merge) {
            String temp = dest + ".unzip";
            // && stops at the first failing step, so dest is deleted only after the whole zip has
            // unpacked into temp.
            boolean done = deleteDir(temp) && unzip(context, zip, temp, true)
                    && deleteDir(dest) && new File(temp).renameTo(new File(dest));
            // Cleans up after a failed step; after a successful rename the temp path no longer
            // exists.
            deleteDir(temp);
            return done;
        }
        File root = new File(dest);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.file))) {
            boolean any = false;
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(root, entry.getName());
                // An entry whose name resolves outside root, such as "../x", ends the unpack with
                // false; files already written stay.
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are created because a zip may list files without entries for their
                    // folders.
                    out.getParentFile().mkdirs();
                    // The zip stream ends at the current entry, so only this entry's bytes are
                    // copied.
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                any = true;
            }
            // A zip with no entries counts as a failure.
            return any;
        } catch (Exception e) {
            return false;
        }
    }

    public static BuildArea readArea(String dir) {
        try {
            // "0 64 0 6 68 6" gives start (0,64,0) and end (6,68,6); a missing field or a
            // non-number returns null.
            String[] v = new String(Files.readAllBytes(new File(dir, "area.txt").toPath())).trim().split("\\s+");
            BuildArea area = new BuildArea();
            area.startX = Integer.parseInt(v[0]);
            area.startY = Integer.parseInt(v[1]);
            area.startZ = Integer.parseInt(v[2]);
            area.endX = Integer.parseInt(v[3]);
            area.endY = Integer.parseInt(v[4]);
            area.endZ = Integer.parseInt(v[5]);
            return area;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean copyAsset(Context context, String asset, String dir) {
        try (InputStream in = context.getAssets().open(asset)) {
            new File(dir).mkdirs();
            // The copy takes the asset's own name inside dir and overwrites an earlier copy.
            Files.copy(in, new File(dir, asset).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces to with a copy of from.
     */
    public static boolean copyDir(Context context, String from, String to) {
        // A null path or a missing source folder fails before the target is touched.
        if (from == null || to == null || !new File(from).isDirectory()) {
            return false;
        }
        deleteDir(to);
        return copy(new File(from), new File(to));
    }

    private static boolean copy(File from, File to) {
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                // Recursion stops at the first failing child and returns false, leaving the part
                // already copied.
                for (File child : from.listFiles()) {
                    if (!copy(child, new File(to, child.getName()))) {
                        return false;
                    }
                }
            } else {
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Backs the world up into backup (a zip) and reads the zip back: true when it holds every file.
     */
    public static boolean verify(Context context, String worldPath, WorldFile backup) {
        File world = new File(worldPath);
        int files = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup.file))) {
            // Only regular files become entries, so this count can be compared with the entries
            // read back.
            files = zip(world, "", out);
        } catch (Exception e) {
            return false;
        }
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(backup.file))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries++;
            }
        } catch (Exception e) {
            return false;
        }
        // A world of 12 files must yield 12 entries; an empty world gives 0 files and fails.
        return files > 0 && entries == files;
    }

    private static int zip(File file, String name, ZipOutputStream out) throws Exception {
        if (file.isDirectory()) {
            int count = 0;
            for (File child : file.listFiles()) {
                // name is the path inside the zip, and folders add "/", so a file in db is stored
                // as "db/" plus its name.
                count += zip(child, name + child.getName() + (child.isDirectory() ? "/" : ""), out);
            }
            return count;
        }
        out.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), out);
        out.closeEntry();
        return 1;
    }

    public static boolean deleteDir(String dir) {
        return kotlin.io.FilesKt.deleteRecursively(new File(dir));
    }

    public static class BuildArea {
        public int startX, startY, startZ, endX, endY, endZ;

        public int getSizeX() {
            // Both ends count: start 0 and end 6 give 7 blocks.
            return endX - startX + 1;
        }

        public int getSizeY() {
            return endY - startY + 1;
        }

        public int getSizeZ() {
            return endZ - startZ + 1;
        }
    }
}
