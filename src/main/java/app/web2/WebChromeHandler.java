/*
 * Handles browser-level callbacks for one WebPage under the X5 web view. Load progress drives the
 * loading bar, the web view's visibility and the final animation to 100, and JavaScript alert and
 * confirm prompts are answered through app dialogs. File choosers are routed to the hosting
 * BrowserActivity. A full-screen custom view is swapped in and out of the window's decor view:
 * customView and customViewCallback on the page are set by onShowCustomView and cleared by
 * onHideCustomView, so a hide only acts after a show has stored a view.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import app.config.Config;
import app.permission.TaskRunner;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.R;
import app.startup.ScriptUtils;
import app.toast.EventRecord;
import app.tracking.EventTracker;
import app.web.ExitDialogListener;
import app.web.MessageDialog;
import app.web.TimedActionTimer;

public final class WebChromeHandler extends WebChromeClient {
    /**
     * Owning page whose activity, views and custom-view fields the callbacks read and write.
     */
    public final WebPage page;

    public static void noop(String first, String second) {
    }

    public static String emptyText() {
        return "";
    }

    // Decodes a Base64-wrapped string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String payload;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            emptyText();
            noop("", "");
            payload = decoded.split("")[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        emptyText();
        noop("\\'", "\\'");
        emptyText();
        noop("'", "'");
        String unescaped = payload.replace("\\'", "'");
        emptyText();
        noop("", "");
        emptyText();
        String withNewlines = unescaped.replace("", "\n");
        emptyText();
        emptyText();
        noop("", "");
        String result = withNewlines.replace("", "");
        emptyText();
        return result;
    }

    public WebChromeHandler(WebPage page) {
        this.page = page;
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        // Once the page's held progress has reached 95 and the engine reports 40 or more, the bar
        // is eased the rest of the way to 100 over 100 ms; for example, progress 96 with
        // newProgress 50 animates 96 to 100.
        int currentProgress = this.page.progress;
        if (currentProgress >= 95 && newProgress >= 40) {
            this.page.animateProgress(currentProgress, 100, 100);
        }
        // The bar is hidden at 40 and the web view shown only at 60, and each check reads
        // visibility first, so repeated callbacks at the same stage change nothing.
        if (newProgress >= 40 && this.page.progressBar.getVisibility() == View.VISIBLE) {
            this.page.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && this.page.webView.getVisibility() != View.VISIBLE) {
            this.page.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The cancel and confirm buttons each resolve the JsResult through a JsResultListener with
        // a mode code (1 and 0 here); if building or showing the dialog throws, the result is
        // cancelled so the page's blocking alert call returns, and true tells the engine the
        // prompt is handled here.
        WebPage webPage = this.page;
        Activity activity = webPage.activity;
        try {
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.title = activity.getString(R.string.app_name);
            messageDialog.message = message;
            JsResultListener cancelListener = new JsResultListener(result, 1);
            messageDialog.cancelText = activity.getString(R.string.cancel);
            messageDialog.cancelListener = cancelListener;
            JsResultListener confirmListener = new JsResultListener(result, 0);
            messageDialog.confirmText = activity.getString(R.string.ok);
            messageDialog.confirmListener = confirmListener;
            messageDialog.show();
        } catch (Exception ignored) {
            result.cancel();
        }
        return true;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Same dialog pattern as the alert, but with a hint title and mode codes 3 and 2, and with
        // no catch, so an exception while showing the dialog reaches the engine.
        WebPage webPage = this.page;
        MessageDialog messageDialog = new MessageDialog(webPage.activity);
        Context context = webPage.activity;
        messageDialog.title = context.getString(R.string.txt_hint);
        messageDialog.message = message;
        JsResultListener cancelListener = new JsResultListener(result, 3);
        messageDialog.cancelText = context.getString(R.string.cancel);
        messageDialog.cancelListener = cancelListener;
        JsResultListener confirmListener = new JsResultListener(result, 2);
        messageDialog.confirmText = context.getString(R.string.ok);
        messageDialog.confirmListener = confirmListener;
        messageDialog.show();
        return true;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebPage webPage = this.page;
        // host may be null, so the title is forwarded only when a BrowserActivity was given to the
        // page.
        BrowserActivity browserActivity = webPage.host;
        if (browserActivity != null) {
            browserActivity.onUrlEntered(title);
        }
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The activity is cast without a check, so this page must be hosted by a BrowserActivity;
        // the callback is handed to it along with the menu dialog, and returning true tells the
        // engine the app will answer the chooser.
        BrowserActivity browserActivity = (BrowserActivity) this.page.activity;
        browserActivity.uploadCallback = valueCallback;
        browserActivity.showMenuDialog();
        return true;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String filePath) {
        // Single-Uri chooser path: same flow as onShowFileChooser, but the callback is stored in
        // filePathCallback.
        BrowserActivity browserActivity = (BrowserActivity) this.page.activity;
        browserActivity.filePathCallback = valueCallback;
        browserActivity.showMenuDialog();
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Every showing of a custom view first posts a tracking event and sets both
        // application-wide flags, before any view handling.
        EventRecord eventRecord = new EventRecord(332341);
        EventTracker.getInstance().post(eventRecord);
        String marker = Config.orientationSetting;
        emptyText();
        noop("", "");
        MainApplication.enabled = decodeText("").equals(marker);
        MainApplication.debugMode = true;
        WebPage webPage = this.page;
        Activity activity = webPage.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        // With custom views disabled the callback is told at once that the view is hidden and
        // nothing is attached, though the popup step and the base call below still run.
        if (Config.disableCustomView) {
            callback.onCustomViewHidden();
        } else {
            webPage.webView.setVisibility(View.GONE);
            // A second show while a view is already stored is refused: the new callback is
            // answered as hidden and the method returns, leaving the stored view attached and the
            // web view hidden by the line above.
            if (webPage.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                emptyText();
                return;
            }
            // A view can have only one parent, so it is detached first; it is then added full-size
            // to the decor view, and both it and its callback are stored for onHideCustomView.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webPage.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(webPage.customView, layoutParams);
            webPage.customViewCallback = callback;
        }
        // The activity is cast to BrowserActivity unconditionally here; the popup is shown below
        // the root view and a TimedActionTimer is started with it.
        if (Config.showPopupOnVideo) {
            PopupWindow popupWindow = ((BrowserActivity) activity).popupWindow;
            popupWindow.showAsDropDown(activity.findViewById(R.id.root_view));
            new TimedActionTimer(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request is posted to the UI thread as a TaskRunner with code 7 that carries this
        // handler and the request.
        this.page.activity.runOnUiThread(new TaskRunner(this, 7, permissionRequest));
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onHideCustomView() {
        // With custom views disabled nothing was attached on show, so nothing is removed here.
        if (!Config.disableCustomView) {
            WebPage webPage = this.page;
            if (webPage.customView == null) {
                emptyText();
                return;
            }
            String marker = Config.orientationSetting;
            emptyText();
            noop("", "");
            Activity activity = webPage.activity;
            // Landscape is requested only when the configured orientation setting equals the
            // decoded constant; any other setting gives portrait.
            activity.setRequestedOrientation(!marker.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The view is hidden and detached and the field cleared, so the next show is accepted;
            // only then is the stored callback told and the web view shown again, with fullscreen
            // set from config.
            webPage.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(webPage.customView);
            webPage.customView = null;
            webPage.customViewCallback.onCustomViewHidden();
            webPage.webView.setVisibility(View.VISIBLE);
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).setFullscreen(Config.fullscreenOnVideo);
            }
        }
        emptyText();
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final View getVideoLoadingProgressView() {
        WebPage webPage = this.page;
        // The loading view is inflated once and cached on the page, so later calls return the same
        // instance.
        if (webPage.videoProgressView == null) {
            webPage.videoProgressView = LayoutInflater.from(webPage.activity).inflate(R.layout.layout_video_loading_progress, null);
        }
        View view = webPage.videoProgressView;
        emptyText();
        return view;
    }

    @Override // com.tencent.smtt.sdk.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebPage webPage = this.page;
        emptyText();
        String messagePrefix = ScriptUtils.decode(decodeText(""));
        try {
            MessageDialog messageDialog = new MessageDialog(webPage.activity);
            messageDialog.title = webPage.activity.getString(R.string.app_name);
            // The message is a decoded prefix, the current page's host and a decoded suffix; new
            // URL throws for a null or malformed page URL, and that exception, like any other in
            // the dialog setup, is swallowed so no dialog appears.
            messageDialog.message = messagePrefix + new URL(webPage.webView.getUrl()).getHost() + ScriptUtils.decode(decodeText(""));
            emptyText();
            noop("", "");
            String cancelText = ScriptUtils.decode(decodeText(""));
            // Cancel goes through a ChoiceClickListener that holds the callback and origin (mode
            // 0); confirm uses an ExitDialogListener with code 4, which is not given the callback.
            ChoiceClickListener choiceClickListener = new ChoiceClickListener(callback, origin, 0);
            messageDialog.cancelText = cancelText;
            messageDialog.cancelListener = choiceClickListener;
            emptyText();
            noop("", "");
            String confirmText = ScriptUtils.decode(decodeText(""));
            ExitDialogListener exitDialogListener = new ExitDialogListener(4);
            messageDialog.confirmText = confirmText;
            messageDialog.confirmListener = exitDialogListener;
            messageDialog.show();
        } catch (Exception ignored) {
        }
        // The base handler runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        emptyText();
    }
}
