/*
 * Wraps a DownloadRequest with a lock object and a volatile status so other threads see status
 * changes. Its id is the request's id, and a failure becomes a ViewItem carrying that id.
 */
package app.task;

import views.ViewItem;

// One download waiting to start: status 10 is ready, 11 started, -2 paused.
public final class LaunchTask {
    public final DownloadRequest request;
    public final Object lock = new Object();
    public volatile int status = 10;

    public LaunchTask(DownloadRequest request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public ViewItem buildErrorEvent(Throwable error) {
        return new ViewItem(getId(), error);
    }
}
