/*
 * Runs at most one download at a time, on its own thread. run opens the connection, streams the
 * body into a .part file beside the target and renames it on success. It returns a status code,
 * which download turns into the final event, and it posts a progress event after every chunk.
 * cancel works from any thread: it sets a flag and disconnects the shared connection, and the
 * worker notices in its read loop or in its error handling.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from the content server into the app's external files folder, reporting
 * progress and the end (done, cancelled, or a storage, network or server error) as DownloadEvents.
 */
public class DownloadViewModel extends AndroidViewModel {
    /**
     * 50 MiB.
     */
    private static final long LOW_SPACE = 50L * 1024 * 1024;
    private final MutableLiveData<DownloadEvent> events = new MutableLiveData<>();
    /**
     * Non-null while a download runs; download ignores new calls until the field is cleared.
     */
    private volatile Thread thread;
    private volatile boolean cancelled;
    /**
     * Shared so that cancel, on another thread, can break a blocked connect or read.
     */
    private volatile HttpURLConnection connection;

    public DownloadViewModel(@NonNull Application application) {
        super(application);
    }

    /** True when the device has little free space left for downloads. */
    public boolean hasWarning() {
        File dir = getApplication().getExternalFilesDir(null);
        // When the external folder is unavailable, this returns false.
        return dir != null && dir.getUsableSpace() < LOW_SPACE;
    }

    public boolean isDownloading() {
        return thread != null;
    }

    public void cancel() {
        cancelled = true;
        // Copied to a local first, because the worker may clear the field at any moment.
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    public LiveData<DownloadEvent> getEvents() {
        return events;
    }

    /** Ends a request that has nothing to download (a server's join): done, no file, no reward. */
    public void done(int requestCode) {
        // Status 0 with type 2 and no file.
        DownloadEvent event = new DownloadEvent(null, 0, requestCode);
        event.type = 2;
        events.postValue(event);
    }

    public void download(String url, String dirPath, String fileName, int requestCode) {
        // A call made during a running download is dropped, and no event is posted for it.
        if (thread != null) return;
        cancelled = false;
        // Built by plain string concatenation, so dirPath must carry its own separators, as with
        // "/maps/" and "city.zip".
        File file = new File(getApplication().getExternalFilesDir(null) + dirPath + fileName);
        thread = new Thread(() -> {
            int status = run(StringUtils.toFullUrl(url), file, requestCode);
            DownloadEvent event = new DownloadEvent(status == 0 ? file : null, status, requestCode);
            event.type = status == 0 ? 1 : 2;
            // Both fields are cleared before posting, so an observer of the final event already
            // sees isDownloading as false and can start the next download.
            connection = null;
            thread = null;
            // postValue keeps only the latest value until the main thread runs, so fast progress
            // events may be skipped; the final event is posted last and replaces them.
            events.postValue(event);
        });
        thread.start();
    }

    private int run(String url, File file, int requestCode) {
        // A percent of -1 shows 0 progress with an empty label until data arrives.
        progress(requestCode, 0, 0, -1);
        InputStream in;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A status of 400 or above ends as a server error, and the body is never read.
            if (connection.getResponseCode() >= 400) return 7;
            in = connection.getInputStream();
        } catch (IOException e) {
            // A failure while connecting counts as cancelled when cancel broke the connection, and
            // as a network error otherwise.
            return cancelled ? 2 : 4;
        }
        // Writing into a separate .part file means a half-written download never sits under the
        // real name.
        File part = new File(file.getPath() + ".part");
        // -1 when the server sends no length.
        long total = connection.getContentLengthLong();
        try (InputStream input = in) {
            OutputStream out;
            try {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(part);
            } catch (IOException e) {
                // Failing to create the .part file counts as a storage error.
                return 3;
            }
            try (OutputStream output = out) {
                byte[] buffer = new byte[16384];
                long done = 0;
                for (int n; (n = input.read(buffer)) != -1; ) {
                    // Cancel is checked after each read, so at most one more 16 KB read happens
                    // before the download stops.
                    if (cancelled) return 2;
                    output.write(buffer, 0, n);
                    done += n;
                    // 4 MB done of 16 MB gives 25; with an unknown length the percent stays at 0.
                    progress(requestCode, done, total, total > 0 ? (int) (done * 100 / total) : 0);
                }
            }
            // When the rename fails, the finally block removes the .part file and the download
            // counts as a storage error.
            if (!part.renameTo(file)) return 3;
            return 0;
        } catch (IOException e) {
            if (cancelled) return 2;
            // With less than one buffer of space left the failure counts as storage; otherwise it
            // counts as network.
            return part.getParentFile().getUsableSpace() < 16384 ? 3 : 4;
        } finally {
            // Runs on every exit; after a successful rename the .part file is gone, so deleting it
            // does nothing.
            part.delete();
            connection.disconnect();
        }
    }

    private void progress(int requestCode, long done, long total, int percent) {
        DownloadEvent event = new DownloadEvent(null, 0, requestCode);
        event.type = 0;
        event.progress = Math.max(percent, 0);
        event.downloadedSize = StringUtils.formatSize(done);
        event.totalSize = StringUtils.formatSize(Math.max(total, 0));
        event.progressLabel = percent < 0 ? "" : percent + "%";
        events.postValue(event);
    }
}
