/*
 * Performs a blocking HTTP download into a file. Only after the file is fully written does it post
 * TaskRunner kind 8, with the file and context, to the main thread. The connection and the copy
 * block the caller until they finish, so callers should not be on the UI thread.
 */
package app.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.permission.TaskRunner;

public final class ServiceConnector {
    public final Context context;

    public ServiceConnector(Context context) {
        this.context = context;
    }

    // Downloads url into path (a folder when isDirectory) and, once done, shows the file dialog.
    public boolean startDownload(String url, String path, boolean isDirectory, int priority) {
        File target = isDirectory ? new File(path, URLUtil.guessFileName(url, null, null)) : new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Only 2xx counts as success. For example, 404 / 100 = 4, so it returns false
                // before any file is created.
                if (connection.getResponseCode() / 100 != 2) {
                    return false;
                }
                // Creates missing parent folders. The result is ignored, and a failure surfaces
                // when the output stream opens.
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // Disconnects on success, early return and error alike.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Deletes any partial file so a failed transfer leaves nothing behind.
            target.delete();
            return false;
        }
        // Posted to the main looper, so TaskRunner runs on the UI thread after this method has
        // returned true.
        new Handler(Looper.getMainLooper()).post(new TaskRunner(target, 8, context));
        return true;
    }
}
