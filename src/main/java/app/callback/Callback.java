/*
 * A single listener object whose role depends on kind. The constructor used sets either flag or
 * target. onResult records a permission answer in flag, and stop removes an id from the shared
 * TaskListHolder list. onDownloadStart, as the system WebView's listener, runs TaskRunner kind 4
 * and then passes the link to BrowserActivity.download.
 */
package app.callback;

import android.webkit.DownloadListener;

import app.permission.TaskRunner;
import app.startup.BrowserActivity;
import app.task.TaskListHolder;

// Kinds: 17 and 18 a page's permission answer, 19 the system engine's download listener
// (target BrowserActivity), 20 the shared cache, 21 the download service (target ServiceConnector).
public final class Callback implements DownloadListener {
    public final int kind;
    public final Object target;
    /**
     * Set by the flag constructor and by onResult. The target constructor leaves it at the Java
     * default, false.
     */
    public boolean flag;

    public Callback(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
        this.target = null;
    }

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onResult(boolean granted) {
        flag = granted;
    }

    // Drops a download from the task list.
    public void stop(int id) {
        TaskListHolder.instance.remove(id);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Runs synchronously on the calling thread before the download. target must be a
        // BrowserActivity, or the cast below throws ClassCastException.
        new TaskRunner(this, 4, url).run();
        ((BrowserActivity) target).download(url, contentDisposition, mimeType);
    }
}
