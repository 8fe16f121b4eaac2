package com.calrovan.project.leveldb;

import com.calrovan.project.App;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.WorldItem;

/**
 * Stand-in for the native world editor library (JNI). It opens the work copy of the world
 * (WorldItem.getTempDir()/db) and the unpacked model (WorldItem.getRotationDir()/db, one record per
 * block keyed "x,y,z") with the served org.iq80.leveldb, walks the model's area layer by layer
 * reading its blocks and advancing progressCurrent, honours
 * stop(), and on success writes one record of the placement into the world's database under
 * PLACEMENT_KEY. The blocks themselves are not copied: that is the game engine's format.
 * Report slots: 0 get slice, 1 open world db, 2 open model db, 3 set slice, 4 get slice 2,
 * 5 other (stopped, no rotation table), 6 memory.
 */
public class LeveldbLib {

    public static final String PLACEMENT_KEY = "buildings_placement";
    public static volatile int progressAll = 100;
    public static volatile int progressCurrent = 0;
    private static volatile boolean stopped;

    public static int[] build(int sx, int sy, int sz, int ex, int ey, int ez, int srcCx, int srcCy, int srcCz,
                              int dstCx, int dstCy, int dstCz, int mode, short buildRotation, short rotationShort) {
        stopped = false;
        int[] report = new int[7];
        int[] matrix = rotationMatrix(buildRotation + rotationShort);
        if (matrix == null) {
            report[5] = 1;
            return report;
        }
        DB world = open(WorldItem.getTempDir(), report, 1);
        DB model = open(WorldItem.getRotationDir(), report, 2);
        try {
            if (world == null || model == null) {
                return report;
            }
            progressAll = ey - sy + 1;
            progressCurrent = 0;
            for (int y = sy; y <= ey; y++) {
                if (stopped) {
                    report[5] = 1;
                    return report;
                }
                for (int x = sx; x <= ex; x++) {
                    for (int z = sz; z <= ez; z++) {
                        try {
                            model.get((x + "," + y + "," + z).getBytes(StandardCharsets.UTF_8));
                        } catch (RuntimeException e) {
                            report[0] = 1;
                            return report;
                        }
                    }
                }
                progressCurrent++;
            }
            // Where the area's corners land once turned about its centre and moved to the target centre.
            int x1 = Integer.MAX_VALUE, z1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, z2 = Integer.MIN_VALUE;
            for (int x : new int[]{sx, ex}) {
                for (int z : new int[]{sz, ez}) {
                    int rx = dstCx + matrix[0] * (x - srcCx) + matrix[1] * (z - srcCz);
                    int rz = dstCz + matrix[2] * (x - srcCx) + matrix[3] * (z - srcCz);
                    x1 = Math.min(x1, rx);
                    x2 = Math.max(x2, rx);
                    z1 = Math.min(z1, rz);
                    z2 = Math.max(z2, rz);
                }
            }
            String record = x1 + " " + (dstCy - srcCy + sy) + " " + z1 + " " + x2 + " " + (dstCy - srcCy + ey) + " " + z2
                    + " rotation " + (buildRotation + rotationShort);
            try {
                world.put(PLACEMENT_KEY.getBytes(StandardCharsets.UTF_8), record.getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                report[3] = 1;
            }
            return report;
        } finally {
            close(world);
            close(model);
        }
    }

    public static void stop() {
        stopped = true;
    }

    /**
     * The overworld chunks a world's database holds, each as (x << 32 | z & 0xffffffff); empty when
     * it can't be read. Chunk keys are x and z as little-endian ints and a tag byte, then an optional
     * sub-chunk index.
     */
    public static Set<Long> chunks(String worldPath) {
        Set<Long> chunks = new HashSet<>();
        DB db = open(worldPath, new int[1], 0);
        if (db == null) {
            return chunks;
        }
        try (DBIterator iterator = db.iterator()) {
            for (iterator.seekToFirst(); iterator.hasNext(); ) {
                Map.Entry<byte[], byte[]> entry = iterator.next();
                byte[] key = entry.getKey();
                if (key.length == 9 || key.length == 10) {
                    chunks.add((long) littleEndian(key, 0) << 32 | littleEndian(key, 4) & 0xffffffffL);
                }
            }
        } catch (Exception ignored) {
        } finally {
            close(db);
        }
        return chunks;
    }

    private static int littleEndian(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    /**
     * Reads the x/z turn for these degrees from rotation.rfn, which the app copies to its files
     * folder before a build: one line per rotation, "degrees m00 m01 m10 m11".
     */
    private static int[] rotationMatrix(int degrees) {
        try {
            for (String line : Files.readAllLines(new File(App.getInstance().getFilesDir(), "rotation.rfn").toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 5 && parts[0].equals(String.valueOf(degrees))) {
                    return new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3]), Integer.parseInt(parts[4])};
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static DB open(String folder, int[] report, int slot) {
        try {
            return Iq80DBFactory.factory.open(new File(folder, "db"), new Options().createIfMissing(false));
        } catch (Exception e) {
            report[slot] = 1;
            return null;
        }
    }

    private static void close(DB db) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception ignored) {
        }
    }
}
