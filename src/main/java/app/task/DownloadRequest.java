/*
 * Immutable description of one download. Its id comes from a shared atomic counter starting at 1,
 * so ids are unique within the process.
 */
package app.task;

import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Taken at construction, so ids follow creation order. equals is not overridden, so the sets
     * and maps holding requests compare them by identity.
     */
    private final int id = nextId.getAndIncrement();
    public final String url;
    public final String path;
    /**
     * When true, path is a folder, and ServiceConnector.startDownload guesses the file name from
     * url.
     */
    public final boolean isDirectory;
    public final String fileName;
    public final int priority;

    public DownloadRequest(String url, String path, boolean isDirectory, String fileName, int priority) {
        this.url = url;
        this.path = path;
        this.isDirectory = isDirectory;
        this.fileName = fileName;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }
}
