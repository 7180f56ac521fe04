/*
 * Process-wide settings held as mutable static fields with their defaults; nothing here saves or
 * loads them. writeDataToFile decodes Base64 text and writes the resulting bytes to a path.
 */
package app.config;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public final class Config {
    /**
     * Read by BrowserActivity.loadStartPage.
     */
    public static String startUrl = "https://example.com/";
    // true: the SDK's engine (X5WebView); false: the system WebView
    public static boolean useX5Engine = true;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean menuEnabled = true;
    // comma-separated parts of URLs that stay in the app; others open in the external browser
    public static String excludedUrlParts = "";
    public static String startupScript = "";
    public static boolean skipPageScript = false;
    public static boolean appendExtraScript = false;
    public static boolean disableCustomView = false;
    public static String orientationSetting = "";
    public static boolean fullscreenOnVideo = false;
    public static boolean showPopupOnVideo = true;

    private Config() {
    }

    /**
     * The stream opens before decoding, so the file is already emptied if Base64.decode throws
     * IllegalArgumentException on bad input. An existing file is overwritten.
     */
    public static void writeDataToFile(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
