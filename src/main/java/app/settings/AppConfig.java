/*
 * Holds a global mode number. scanFile asks the media scanner to index one file by absolute path,
 * with no MIME type and no completion callback.
 */
package app.settings;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class AppConfig {
    public static int mode = 0;

    private AppConfig() {
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
