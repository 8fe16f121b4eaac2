/*
 * A mutable event record that DownloadViewModel posts; which fields matter depends on type.
 */
package unnamed;

import java.io.File;

/**
 * A download's progress or end, as DownloadViewModel reports it.
 */
public class DownloadEvent {
    /** 0 done, 2 cancelled, 3 storage error, 4 network error, 7 server error. */
    public int status;
    /**
     * Set only when a download finishes successfully; null for progress events and for every other
     * end.
     */
    public File file;
    /** The caller's code: 2 an item's file, 4 a picture to share. */
    public int requestCode;
    /** 0 progress, 1 finished, 2 finished without a reward (errors, or a file already there). */
    public int type;
    /** Percent done; 0 while the size is unknown. */
    public int progress;
    /**
     * These three text fields are filled only for progress events: the sizes come from
     * StringUtils.formatSize, and the label reads like "40%" or stays empty before the first
     * chunk.
     */
    public String downloadedSize;
    public String totalSize;
    public String progressLabel;

    public DownloadEvent(File file, int status, int requestCode) {
        this.file = file;
        this.status = status;
        this.requestCode = requestCode;
    }
}
