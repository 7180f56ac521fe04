/*
 * Handles clicks for the browser screen's controls, with the action code given at construction
 * choosing one branch of onClick. Each branch reads or changes fields and methods of the host
 * BrowserActivity, so the host must have its views and web views in place before a click.
 * Navigation actions choose between the X5 and the system web view by the type of webContainer.
 * Other branches toggle overlays and buttons, clear the task queue, lock the orientation, check
 * the camera, persist a preference, or load a decoded URL into the overlay's web view. String
 * constants pass through decodeField and then ScriptUtils.decode before use.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Hashtable;

import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.ScriptUtils;
import app.browser.core.camera.activity.CameraActivity;
import app.startup.webview.X5WebView;
import app.task.TaskQueue;
import app.toast.AppUtils;
import app.toast.PrefsCache;
import app.permission.PermissionRequester;

public final class WebNavClickListener implements View.OnClickListener {

    public final int action;
    public final BrowserActivity host;

    public static String placeholder() {
        return "";
    }

    public static void ignore(String from, String to) {
        // no effect
    }

    /**
     * Decodes Base64 and splits the result, falling back to returning the input unchanged when the
     * decode or the index lookup throws.
     */
    public static String decodeField(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            placeholder();
            part = decoded.split("")[1];
        } catch (Exception e) {
            placeholder();
            return encoded;
        }
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        ignore("'", "'");
        String unescaped = part.replace("\\'", "'");
        placeholder();
        placeholder();
        String withNewlines = unescaped.replace("", "\n");
        placeholder();
        ignore("", "");
        placeholder();
        ignore("", "");
        String result = withNewlines.replace("", "");
        placeholder();
        return result;
    }

    public WebNavClickListener(BrowserActivity host, int action) {
        this.action = action;
        this.host = host;
        placeholder();
    }

    @Override
    public final void onClick(View view) {
        BrowserActivity host = this.host;
        switch (action) {
            case 0:
                host.overlayLayout.setVisibility(View.GONE);
                placeholder();
                return;
            case 1:
                // Restores the initial button state, with the first button enabled and the second
                // disabled, and empties any queued tasks.
                host.firstButton.setEnabled(true);
                host.secondButton.setEnabled(false);
                TaskQueue.clear();
                host.overlayView.setVisibility(View.GONE);
                placeholder();
                return;
            // Same as action 1 except that overlayView stays visible.
            case 2:
                host.firstButton.setEnabled(true);
                host.secondButton.setEnabled(false);
                TaskQueue.clear();
                placeholder();
                return;
            case 3:
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                placeholder();
                return;
            case 4:
                // The branch is chosen by the container's runtime type, and history is only moved
                // when the chosen web view reports an entry in that direction.
                ViewGroup container = host.webContainer;
                if (container instanceof X5WebView) {
                    if (container != null && host.x5WebView.canGoBack()) {
                        host.x5WebView.goBack();
                    }
                } else if (container != null && host.systemWebView.canGoBack()) {
                    host.systemWebView.goBack();
                }
                placeholder();
                return;
            case 5:
                container = host.webContainer;
                if (container instanceof X5WebView) {
                    if (container != null && host.x5WebView.canGoForward()) {
                        host.x5WebView.goForward();
                    }
                } else if (container != null && host.systemWebView.canGoForward()) {
                    host.systemWebView.goForward();
                }
                placeholder();
                return;
            case 6:
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                placeholder();
                return;
            case 7:
                if (host.webContainer instanceof X5WebView) {
                    host.x5WebView.reload();
                } else {
                    host.systemWebView.reload();
                }
                placeholder();
                return;
            case 8:
                // Reloads by loading currentUrl again, which differs from action 7, where the web
                // view's own reload is used.
                if (host.webContainer != null) {
                    host.loadUrl(host.currentUrl);
                }
                placeholder();
                return;
            case 9:
                host.handleBackExit();
                placeholder();
                return;
            case 10:
                placeholder();
                ignore("","");
                String[] perms = new String[] { ScriptUtils.decode(decodeField("")) };
                // Runtime permissions exist only from API 23, so earlier versions skip straight to
                // the camera probe.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean granted = AppUtils.hasPermissions(host, perms);
                    if (!granted && host != null) {
                        boolean granted2 = AppUtils.hasPermissions(host, perms);
                        if (!granted2) {
                            // The request is asynchronous, so the probe below runs whether or not
                            // the user has answered yet.
                            PermissionRequester.requestPermissions(host, perms);
                        }
                    }
                }
                // probe whether the camera can be opened
                boolean hasCamera = true;
                Camera camera = null;
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    hasCamera = false;
                }
                // The camera is released straight away so that CameraActivity can open it; only
                // one client may hold it at a time.
                if (hasCamera && camera != null) {
                    camera.release();
                }
                if (hasCamera) {
                    host.startActivity(new Intent(host, CameraActivity.class));
                } else {
                    // An open failure is reported with a short toast instead of starting the
                    // camera screen.
                    Toast.makeText(host, host.getString(R.string.toast_no_camera), Toast.LENGTH_SHORT).show();
                }
                placeholder();
                return;
            case 11:
                // Both dialog texts are looked up by raw resource id, so regenerating R may change
                // which strings appear.
                AppUtils.showInputDialog(host, host.getString(2131492921), host.getString(2131492904));
                placeholder();
                return;
            case 12:
                // Dismisses the splash, then records one key/value pair both in the in-memory
                // cache and in private SharedPreferences so the two stay in sync.
                host.splashLayout.setVisibility(View.GONE);
                Hashtable<String, String> prefs = PrefsCache.values;
                placeholder();
                String key = ScriptUtils.decode(decodeField(""));
                placeholder();
                String value = decodeField("");
                // Hashtable rejects null keys and values; decodeField returns a non-null string on
                // both of its paths.
                prefs.put(key, value);
                placeholder();
                ignore("","");
                SharedPreferences.Editor editor = host.getSharedPreferences(
                        ScriptUtils.decode(decodeField("")), Context.MODE_PRIVATE
                ).edit();
                editor.putString(key, value);
                // commit writes synchronously, so the value is stored before the start page loads
                // and startup initialisation runs.
                editor.commit();
                host.loadStartPage();
                host.initAnalyticsAndPermissions();
                placeholder();
                return;
            case 13:
                // The overlay is shown before loading so the page appears inside it; the default
                // branch repeats this behaviour for any unknown action code.
                host.overlayLayout.setVisibility(View.VISIBLE);
                WebView webView = host.webView;
                placeholder();
                webView.loadUrl(ScriptUtils.decode(decodeField("")));
                placeholder();
                return;
            default:
                host.overlayLayout.setVisibility(View.VISIBLE);
                webView = host.webView;
                placeholder();
                webView.loadUrl(ScriptUtils.decode(decodeField("")));
                placeholder();
                return;
        }
    }
}
