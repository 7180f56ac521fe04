/*
 * Carries out one long-press choice on whatever thread runs it. Choice 0 downloads synchronously
 * through ServiceConnector into the app's Pictures folder. Choice 1 goes through
 * BrowserActivity.download, and any other value shares the link as text. Toasts and the chooser
 * are moved to the UI thread, so run can be called from a worker.
 */
package app.toast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

import app.settings.AppConfig;
import app.startup.BrowserActivity;
import app.startup.R;
import app.task.ServiceConnector;

// A long-press menu choice: 0 download the image, 1 download the link, 2 share the link.
public final class DownloadTask implements Runnable {
    public final String uri;
    public final Activity activity;
    public final int which;
    public final int mode;

    public DownloadTask(String uri, Activity activity, int which, int mode) {
        this.uri = uri;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (which) {
            case 0: {
                // The name is guessed from the URL alone; for example, .../cat.jpg gives cat.jpg.
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), URLUtil.guessFileName(uri, null, null));
                // Blocks until the transfer ends. On success the media scanner indexes the file;
                // on failure a toast appears on the UI thread.
                if (new ServiceConnector(activity).startDownload(uri, file.getPath(), false, 0)) {
                    AppConfig.scanFile(activity, file);
                } else {
                    AppUtils.showToastOnUiThread(activity, activity.getString(R.string.download_failed));
                }
                return;
            }
            case 1:
                ((BrowserActivity) activity).download(uri, null, null);
                return;
            // Covers 2 and any other value.
            default: {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, uri);
                Intent chooser = Intent.createChooser(send, activity.getString(R.string.share_url));
                // The chooser is built on the current thread but started on the UI thread.
                activity.runOnUiThread(() -> activity.startActivity(chooser));
            }
        }
    }
}
