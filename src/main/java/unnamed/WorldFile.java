/*
 * Wraps one File; fileExists is true only for an existing regular file, never for a folder.
 */
package unnamed;

import java.io.File;

/**
 * A file the building flow reads or writes: a model zip or a world backup zip.
 */
public class WorldFile {

    public final File file;

    public WorldFile(String path) {
        this(new File(path));
    }

    public WorldFile(File file) {
        this.file = file;
    }

    public boolean fileExists() {
        return file.isFile();
    }
}
