/*
 * Builds a WorldItem for every folder in the game's worlds folder on shared storage. level.dat is
 * walked by a small NBT reader. readTag reads a name and its payload, and readPayload recurses
 * through lists and compounds, skips strings, floats and arrays, and returns whole numbers. Those
 * numbers are stored only for the root compound's direct children.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the player's worlds from the game's worlds folder on storage: the name from levelname.txt,
 * last played and spawn position from level.dat (an 8-byte header, then little-endian NBT).
 */
public class WorldLoader {

    public static File getWorldsDir() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    /**
     * A folder whose level.dat can't be read is left out, unless includeBroken.
     */
    public static List<WorldItem> loadWorlds(boolean includeBroken, Context context) {
        // Null means the folder is missing or unreadable, which differs from an empty list of
        // worlds.
        File[] folders = getWorldsDir().listFiles(File::isDirectory);
        if (folders == null) {
            return null;
        }
        List<WorldItem> worlds = new ArrayList<>();
        for (File folder : folders) {
            WorldItem world = new WorldItem();
            world.worldPath = folder.getPath();
            // Path and folder name are set before parsing, so a broken world kept by includeBroken
            // still has them, with zeros for the other fields.
            world.name = folder.getName();
            try {
                File nameFile = new File(folder, "levelname.txt");
                if (nameFile.exists()) {
                    world.name = new String(Files.readAllBytes(nameFile.toPath()), StandardCharsets.UTF_8).trim();
                }
                Map<String, Long> values = new HashMap<>();
                ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(new File(folder, "level.dat").toPath()))
                        .order(ByteOrder.LITTLE_ENDIAN);
                // Skips the header; the next byte is the root tag's type.
                buffer.position(8);
                readTag(buffer, buffer.get(), values, true);
                // Missing keys read as 0, and intValue keeps the low 32 bits of the spawn values.
                world.lastPlayed = values.getOrDefault("LastPlayed", 0L);
                world.playerX = values.getOrDefault("SpawnX", 0L).intValue();
                world.playerY = values.getOrDefault("SpawnY", 0L).intValue();
                world.playerZ = values.getOrDefault("SpawnZ", 0L).intValue();
            } catch (Exception e) {
                if (!includeBroken) {
                    continue;
                }
            }
            worlds.add(world);
        }
        return worlds;
    }

    /**
     * Reads one named tag; the whole numbers directly inside the root compound go into values.
     */
    private static void readTag(ByteBuffer buffer, byte type, Map<String, Long> values, boolean root) {
        // The name length is an unsigned short, and & 0xffff keeps lengths above 32767 positive.
        byte[] name = new byte[buffer.getShort() & 0xffff];
        buffer.get(name);
        Long value = readPayload(buffer, type, values, root);
        // values is null below the root, and float, double and skipped types return null, so
        // neither of these is stored.
        if (value != null && values != null) {
            values.put(new String(name, StandardCharsets.UTF_8), value);
        }
    }

    private static Long readPayload(ByteBuffer buffer, byte type, Map<String, Long> values, boolean root) {
        switch (type) {
            case 1: return (long) buffer.get();
            case 2: return (long) buffer.getShort();
            case 3: return (long) buffer.getInt();
            case 4: return buffer.getLong();
            case 5: buffer.getFloat(); return null;
            case 6: buffer.getDouble(); return null;
            case 7: return skip(buffer, buffer.getInt());
            case 8: return skip(buffer, buffer.getShort() & 0xffff);
            case 9:
                // A list holds an element type and an int count, then unnamed payloads; nothing
                // inside it is stored.
                byte itemType = buffer.get();
                for (int i = buffer.getInt(); i > 0; i--) {
                    readPayload(buffer, itemType, null, false);
                }
                return null;
            case 10:
                for (byte tag = buffer.get(); tag != 0; tag = buffer.get()) {
                    // Children of the root get values and their own children get null, so only
                    // top-level numbers are collected.
                    readTag(buffer, tag, root ? values : null, false);
                }
                return null;
            // Int and long arrays are a count, then 4 or 8 bytes per element.
            case 11: return skip(buffer, 4 * buffer.getInt());
            case 12: return skip(buffer, 8 * buffer.getInt());
            // An unknown type throws, and loadWorlds catches it and treats the world as broken.
            default: throw new IllegalArgumentException("NBT tag " + type);
        }
    }

    private static Long skip(ByteBuffer buffer, int bytes) {
        // Moving past the buffer's limit throws, so a truncated level.dat also counts as broken.
        buffer.position(buffer.position() + bytes);
        return null;
    }
}
