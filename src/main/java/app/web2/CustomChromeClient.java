/*
 * Connects a WebView's chrome callbacks to the shared BrowserHolder state and its hosting
 * activity. Fullscreen video works as a pair. onShowCustomView attaches the supplied view to the
 * window's decor view and stores it, with its callback, in the holder. onHideCustomView detaches
 * it, resets orientation and shows the WebView again. JavaScript alert and confirm calls become
 * MessageDialogs whose buttons settle the JsResult through JsResultClickListener. Page progress
 * drives the holder's progress bar and WebView visibility, titles go to the activity, and
 * permission and file-chooser requests are passed to the activity.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.R;

import app.config.Config;

import app.permission.TaskRunner;
import app.toast.EventRecord;
import app.web.MessageDialog;
import app.web.TimedActionTimer;
import app.tracking.EventTracker;

public final class CustomChromeClient extends WebChromeClient {
    /**
     * Shared browser state; onShowCustomView writes its customView and customViewCallback fields,
     * and onHideCustomView reads and clears them.
     */
    public final BrowserHolder host;

    public CustomChromeClient(BrowserHolder browserHolder) {
        this.host = browserHolder;
        blank();
    }

    public static String blank() {
        return "kjwlpxkdl9kkdw44nnd1wr8cj9kvr6bfgsfoa";
    }

    public static void ignore(String first, String second) {
    }

    // Base64-decodes the input, keeps the part after the first marker and unescapes it.
    public static String decodeScript(String encoded) {
        String part;
        try {
            // Invalid Base64 makes decode throw, which the catch below turns into returning the
            // input unchanged; the bytes are read with the platform default charset.
            String decoded = new String(Base64.decode(encoded, 0));
            blank();
            ignore("\u01d8\u01da\u010d", "\u01d8\u01da\u010d");
            // Keeps only the segment between the first marker and any second one; without a
            // marker, index 1 does not exist and the input is returned unchanged.
            part = decoded.split("\u01d8\u01da\u010d")[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        blank();
        blank();
        // Unescaping runs in this order: escaped quotes become plain quotes, then a literal
        // backslash-n becomes a real newline, then a literal backslash-r is removed; for example
        // the characters a, backslash, n, b become a, newline, b.
        String withQuotes = part.replace("\\'", "'");
        blank();
        ignore("\\n", "\\n");
        blank();
        ignore("\n", "\n");
        String withNewlines = withQuotes.replace("\\n", "\n");
        blank();
        blank();
        String result = withNewlines.replace("\\r", "");
        blank();
        return result;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        BrowserHolder browserHolder = this.host;
        // The view is inflated once and cached on the holder, so later calls return the same
        // instance.
        if (browserHolder.videoProgressView == null) {
            browserHolder.videoProgressView = LayoutInflater.from(browserHolder.activity).inflate(R.layout.layout_video_loading_progress, null);
        }
        View view = browserHolder.videoProgressView;
        blank();
        return view;
    }

    @Override
    public final void onHideCustomView() {
        int orientation;
        // When custom views are disabled this does nothing, matching onShowCustomView, which then
        // never stores a view.
        if (!Config.disableCustomView) {
            BrowserHolder browserHolder = this.host;
            // With no custom view showing there is nothing to tear down, so a repeated hide call
            // returns here.
            if (browserHolder.customView == null) {
                blank();
                return;
            }
            String setting = Config.orientationSetting;
            blank();
            // Landscape is chosen only when the setting equals this decoded value; any other
            // setting gives portrait.
            if (!setting.equals(decodeScript("ZGbEjceYx5rEjWZhbHNlx5jHmsSNx5jHlsSP"))) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            Activity activity = browserHolder.activity;
            activity.setRequestedOrientation(orientation);
            browserHolder.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(browserHolder.customView);
            // The field is cleared before the callback runs, so a later onShowCustomView can
            // attach a new view instead of refusing it.
            browserHolder.customView = null;
            browserHolder.customViewCallback.onCustomViewHidden();
            browserHolder.webView.setVisibility(View.VISIBLE);
            // Only a BrowserActivity host has its fullscreen state changed; other hosts keep their
            // current window mode.
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).setFullscreen(Config.fullscreenOnVideo);
            }
        }
        blank();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        BrowserHolder browserHolder = this.host;
        // Returning true tells WebView the app handles the dialog, so the JsResult must be settled
        // by a dialog button or by the catch below, or the page script stays blocked.
        try {
            Activity activity = browserHolder.activity;
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.title = activity.getString(R.string.app_name);
            messageDialog.message = message;
            // The listener mode alone decides whether a button confirms or cancels the JsResult;
            // see JsResultClickListener.
            JsResultClickListener confirmClick = new JsResultClickListener(jsResult, 1);
            messageDialog.cancelText = activity.getString(R.string.cancel);
            messageDialog.cancelListener = confirmClick;
            JsResultClickListener cancelClick = new JsResultClickListener(jsResult, 0);
            messageDialog.confirmText = activity.getString(R.string.ok);
            messageDialog.confirmListener = cancelClick;
            messageDialog.show();
            return true;
        } catch (Exception e) {
            // If building or showing the dialog fails, the alert is cancelled so the page script
            // can resume.
            jsResult.cancel();
            return true;
        }
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        BrowserHolder browserHolder = this.host;
        MessageDialog messageDialog = new MessageDialog(browserHolder.activity);
        Context context = browserHolder.activity;
        messageDialog.title = context.getString(R.string.txt_hint);
        messageDialog.message = message;
        // Mode 3 reaches the listener's default branch and confirms, while mode 2 cancels, so the
        // page's confirm() returns true or false depending on which listener fires.
        JsResultClickListener confirmClick = new JsResultClickListener(jsResult, 3);
        messageDialog.cancelText = context.getString(R.string.cancel);
        messageDialog.cancelListener = confirmClick;
        JsResultClickListener cancelClick = new JsResultClickListener(jsResult, 2);
        messageDialog.confirmText = context.getString(R.string.ok);
        messageDialog.confirmListener = cancelClick;
        messageDialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // Handling is handed to a TaskRunner (mode 6, with this client and the request) through
        // runOnUiThread, so it runs on the main thread.
        this.host.activity.runOnUiThread(new TaskRunner(this, 6, permissionRequest));
        blank();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        BrowserHolder browserHolder = this.host;
        int currentProgress = browserHolder.progress;
        // Once the stored progress has reached 95, any report of 40 or more animates the bar from
        // the stored value to 100. For example, stored 96 and a new 70 moves toward 100 rather
        // than back to 70. The stored value is kept current by ProgressAnimatorListener mode 0.
        if (currentProgress >= 95 && newProgress >= 40) {
            browserHolder.animateProgress(currentProgress, 100, 100);
        }
        // The bar is hidden from 40 and the WebView shown from 60, so the page becomes visible
        // before loading completes; each check changes visibility only when needed.
        if (newProgress >= 40 && browserHolder.progressBar.getVisibility() == View.VISIBLE) {
            browserHolder.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && browserHolder.webView.getVisibility() != View.VISIBLE) {
            browserHolder.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        blank();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        BrowserHolder browserHolder = this.host;
        BrowserActivity browserActivity = browserHolder.browserActivity;
        // A null browserActivity skips the update; otherwise the title is passed to onUrlEntered.
        if (browserActivity != null) {
            browserActivity.onUrlEntered(title);
        }
        blank();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        boolean matchesSetting;
        // An event with this numeric id is posted on every custom-view request, before any of the
        // checks below.
        EventRecord eventRecord = new EventRecord(332341);
        EventTracker.getInstance().post(eventRecord);
        String setting = Config.orientationSetting;
        blank();
        String decoded = decodeScript("w7zHmMSPx5jHmsSNdHJ1ZceYx5rEjceYw7zEkQ==");
        // enabled becomes true only when the orientation setting equals the decoded value, while
        // debugMode is set to true unconditionally.
        if (decoded.equals(setting)) {
            matchesSetting = true;
        } else {
            matchesSetting = false;
        }
        MainApplication.enabled = matchesSetting;
        MainApplication.debugMode = true;
        BrowserHolder browserHolder = this.host;
        Activity activity = browserHolder.activity;
        // Fullscreen is switched on before the disable check, so it happens even when the view is
        // refused.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        if (Config.disableCustomView) {
            // With custom views disabled, the callback is told at once that the view is hidden,
            // and nothing is attached.
            customViewCallback.onCustomViewHidden();
        } else {
            browserHolder.webView.setVisibility(View.GONE);
            // While a view is already attached, a new request is refused: its callback is
            // dismissed and the existing view stays. The WebView has already been hidden by this
            // point.
            if (browserHolder.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                blank();
                return;
            }
            // A view may have only one parent, so it is detached first; addView would otherwise
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            browserHolder.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(browserHolder.customView, layoutParams);
            browserHolder.customViewCallback = customViewCallback;
        }
        // This cast requires a BrowserActivity host whenever showPopupOnVideo is set; any other
        // activity throws ClassCastException.
        if (Config.showPopupOnVideo) {
            BrowserActivity browserActivity = (BrowserActivity) activity;
            PopupWindow popupWindow = browserActivity.popupWindow;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.root_view));
            new TimedActionTimer(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        blank();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The host must be a BrowserActivity. The callback is stored on it, and returning true
        // tells WebView that the result will come back through that callback.
        BrowserActivity browserActivity = (BrowserActivity) this.host.activity;
        browserActivity.legacyUploadCallback = valueCallback;
        browserActivity.showMenuDialog();
        return true;
    }
}
