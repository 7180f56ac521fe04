// Stand-in for an outside download library's settings helper: logging and the "already done" check.
package util;

import android.util.Log;

import java.io.File;

public final class Config {
    private Config() {
    }

    public static void log(Object source, String format, Object... args) {
        Log.d(String.valueOf(source), String.format(format, args));
    }

    // A target that already exists as a file needs no new download.
    public static boolean isAlreadyHandled(int id, String targetPath, boolean force, boolean checkFile) {
        return !force && checkFile && targetPath != null && new File(targetPath).isFile();
    }
}
