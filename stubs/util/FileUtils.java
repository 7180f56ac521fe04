// Stand-in for an outside download library's file helper.
package util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static String joinPath(String directory, String name) {
        return new File(directory, name).getPath();
    }
}
