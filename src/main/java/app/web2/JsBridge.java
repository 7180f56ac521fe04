/*
 * Exposes methods that page JavaScript can call on the web view: a download request is handed to
 * the activity's UI thread as a SaveFileTask, and a page-supplied string is compared with two
 * decoded constants to set the application-wide enabled flag. The instance holds only the WebPage
 * whose activity it uses, and the decoding helper is static.
 */
package app.web2;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.startup.MainApplication;

public final class JsBridge {
    public final WebPage page;

    public static void noop(String first, String second) {
    }

    // Decodes a Base64-wrapped string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String payload;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            // Index 1 keeps the text after the first three-character separator; a decoded value
            // with no separator throws here and falls into the catch, so the raw input is
            // returned.
            payload = decoded.split("\u01da\u01dc\u0107")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        marker();
        noop("\\'", "\\'");
        marker();
        String unescaped = payload.replace("\\'", "'");
        marker();
        noop("\\n", "\\n");
        marker();
        String withNewlines = unescaped.replace("\\n", "\n");
        marker();
        marker();
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public static String marker() {
        return "t6aqeyjg8malcoosc";
    }

    public JsBridge(WebPage page) {
        this.page = page;
        marker();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        Activity activity = this.page.activity;
        // JavascriptInterface methods are called on a background thread, so the save task is
        // posted to the UI thread instead of being run here.
        activity.runOnUiThread(new SaveFileTask(activity, fileName, dataUrl, 1));
        marker();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        marker();
    }

    @JavascriptInterface
    public void getSource(String htmlSource) {
        marker();
        String expected = decodeText("w7pkxIfHmsecxId0cnVlx5rHnMSHx5zDusSJ");
        // Only an exact match changes the flag: the first constant sets enabled to true, the
        // second sets it to false, and any other string leaves it unchanged.
        if (!expected.equals(htmlSource)) {
            marker();
            if (decodeText("YcWrxInHmsecxIdmYWxzZceax5zEh8eYZsSL").equals(htmlSource)) {
                MainApplication.enabled = expected.equals(htmlSource);
            }
        } else {
            MainApplication.enabled = expected.equals(htmlSource);
        }
        marker();
    }
}
