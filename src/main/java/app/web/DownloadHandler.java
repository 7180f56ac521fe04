/*
 * When the SDK engine starts a download, TaskRunner kind 5 runs first, synchronously with the URL.
 * Then the activity's download method receives the link, disposition and MIME type. userAgent and
 * contentLength are ignored.
 */
package app.web;

import com.tencent.smtt.sdk.DownloadListener;

import app.permission.TaskRunner;
import app.startup.BrowserActivity;

// The SDK engine's download listener.
public final class DownloadHandler implements DownloadListener {
    public final BrowserActivity host;

    public DownloadHandler(BrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        new TaskRunner(this, 5, url).run();
        host.download(url, contentDisposition, mimeType);
    }
}
