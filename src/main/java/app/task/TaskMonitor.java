/*
 * A synchronized set of watched requests. Membership is by object identity, and tracking the same
 * request twice keeps one entry.
 */
package app.task;

import java.util.HashSet;

public final class TaskMonitor {
    private final HashSet<DownloadRequest> tracked = new HashSet<>();

    public synchronized boolean isTracked(DownloadRequest request) {
        return tracked.contains(request);
    }

    public synchronized void track(DownloadRequest request) {
        tracked.add(request);
    }
}
