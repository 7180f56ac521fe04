/*
 * A single shared instance owning one TaskMonitor. Every getMonitor call returns that same
 * monitor.
 */
package app.task;

public final class DownloadManager {
    public static final DownloadManager instance = new DownloadManager();
    private final TaskMonitor monitor = new TaskMonitor();

    public TaskMonitor getMonitor() {
        return monitor;
    }
}
