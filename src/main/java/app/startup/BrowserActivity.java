/*
 * The main browser screen. It builds one of two web engines based on Config.useX5Engine, wires the
 * buttons and the URL box to listener objects, and routes downloads, uploads and permission
 * answers. webContainer records the chosen engine, and loadUrl, updateNavButtons and
 * handleBackExit test it with instanceof instead of re-reading Config. onCreate ends by starting
 * TimedActionTimer kind 0, and loadStartPage hides the splash and loads Config.startUrl.
 * handUpload answers the three stored chooser callbacks and clears them together.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.callback.Callback;
import app.config.Config;
import app.permission.PermissionRequester;
import app.permission.check.PermissionChecker;
import app.startup.webview.SystemWebView;
import app.startup.webview.X5WebView;
import app.task.CallbackHolder;
import app.task.DownloadRequest;
import app.task.LaunchTask;
import app.task.ServiceConnector;
import app.task.TaskRunnable;
import app.toast.AppUtils;
import app.toast.WebViewLongClickListener;
import app.toast.WebViewLongClickListenerAlt;
import app.web.ActionClickListener;
import app.web.DownloadHandler;
import app.web.KeySubmitListener;
import app.web.PageClient;
import app.web.TimedActionTimer;
import app.web.WebNavClickListener;
import app.web2.BrowserHolder;
import app.web2.WebPage;

public class BrowserActivity extends Activity {
    // the permissions asked for again from the "permission denied" dialog
    public static final String[] retryPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Both this and activeInstance are set to this activity in onCreate.
     */
    public Context context;
    public BrowserActivity activeInstance;
    /**
     * Has no callback and only runs posted Runnables. Messages go to uiHandler instead.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Handler uiHandler;

    public View splashLayout;
    public TextView skipView;
    public View overlayLayout;
    public WebView webView;
    public View overlayView;
    public View firstButton;
    public View secondButton;
    public View backButton;
    public View forwardButton;
    public EditText urlInput;
    public ProgressBar progressBar;
    public PopupWindow popupWindow;

    public X5WebView x5WebView;
    public SystemWebView systemWebView;
    public ViewGroup webContainer;
    public WebPage webPage;
    public BrowserHolder browserHolder;
    public String currentUrl;

    /**
     * Target of a camera capture. onActivityResult returns it for request code 11 instead of
     * reading data.
     */
    public Uri photoUri;
    /**
     * Pending file-chooser answers: the SDK engine's array form, the system WebView's array form,
     * and the SDK engine's single-Uri form. handUpload answers whichever are set and then nulls
     * all three.
     */
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadCallback;
    public android.webkit.ValueCallback<Uri[]> legacyUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activeInstance = this;
        setContentView(R.layout.activity_browser);
        splashLayout = findViewById(R.id.splash_layout);
        skipView = findViewById(R.id.skip_view);
        overlayLayout = findViewById(R.id.overlay_layout);
        webView = findViewById(R.id.overlay_web_view);
        overlayView = findViewById(R.id.overlay_view);
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        urlInput = findViewById(R.id.url_input);
        progressBar = findViewById(R.id.progress_bar);
        // Message what 0 hides the progress bar. Every other code is consumed and ignored.
        uiHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                progressBar.setVisibility(View.GONE);
            }
            return true;
        });
        // Static callback of kind 21 whose target is a ServiceConnector bound to this activity. A
        // new activity replaces the previous one.
        CallbackHolder.callback = new Callback(21, new ServiceConnector(this));

        // Both engines are created whatever the setting. Only the chosen one gets a page helper,
        // listeners and a place in the layout.
        x5WebView = new X5WebView(this);
        systemWebView = new SystemWebView(this);
        if (Config.useX5Engine) {
            webPage = new WebPage(this, x5WebView, progressBar, this);
            x5WebView.setDownloadListener(new DownloadHandler(this));
            x5WebView.setOnLongClickListener(new WebViewLongClickListener(this, x5WebView));
            // Later methods test this field to decide which engine to call.
            webContainer = x5WebView;
        } else {
            browserHolder = new BrowserHolder(this, systemWebView, progressBar, this);
            systemWebView.setDownloadListener(new Callback(19, this));
            systemWebView.setOnLongClickListener(new WebViewLongClickListenerAlt(this, systemWebView));
            webContainer = systemWebView;
        }
        ((FrameLayout) findViewById(R.id.web_frame)).addView(webContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is the overlay page view from the layout, separate from the browsing engine. It
        // gets JavaScript and a PageClient of kind 0.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient(0, this));

        // The index in this array is the action number passed to WebNavClickListener: 0 close
        // overlay, 1 first button, and so on up to 14 privacy. Reordering the array changes what
        // each button does.
        int[] buttons = {R.id.close_overlay_button, R.id.first_button, R.id.second_button, R.id.landscape_button,
                R.id.back_button, R.id.forward_button, R.id.portrait_button, R.id.reload_button, R.id.home_button,
                R.id.exit_button, R.id.scan_button, R.id.activate_button, R.id.agree_button, R.id.terms_button,
                R.id.privacy_button};
        for (int action = 0; action < buttons.length; action++) {
            findViewById(buttons[action]).setOnClickListener(new WebNavClickListener(this, action));
        }
        urlInput.setOnKeyListener(new KeySubmitListener(this));
        TextView hint = new TextView(this);
        hint.setText(R.string.video_hint);
        // A popup holding the video hint text, sized to its content. It is built here but not
        // shown by this class.
        popupWindow = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Started last, after every view and listener exists.
        new TimedActionTimer(this, 0).start();
    }

    public void loadStartPage() {
        splashLayout.setVisibility(View.GONE);
        // The start URL is kept in currentUrl and then loaded by whichever engine is active.
        currentUrl = Config.startUrl;
        loadUrl(currentUrl);
    }

    public void loadUrl(String url) {
        // The address box shows the requested URL before the page starts loading.
        urlInput.setText(url);
        if (webContainer instanceof X5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public void initAnalyticsAndPermissions() {
        AppUtils.requestPermissions(this);
    }

    public void onUrlEntered(String text) {
        // Null or empty text leaves the title unchanged. The nav buttons are refreshed either way.
        if (text != null && !text.isEmpty()) {
            setTitle(text);
        }
        updateNavButtons();
    }

    public void updateNavButtons() {
        boolean x5 = webContainer instanceof X5WebView;
        // Back and forward are enabled only when the active engine has history in that direction.
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    public void handleBackExit() {
        boolean x5 = webContainer instanceof X5WebView;
        // Back steps through the active engine's history first. Only with no history left does it
        // ask to exit; OK goes to ActionClickListener kind 3, and Cancel just closes the dialog.
        if (x5 && x5WebView.canGoBack()) {
            x5WebView.goBack();
            return;
        }
        if (!x5 && systemWebView.canGoBack()) {
            systemWebView.goBack();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.ok, new ActionClickListener(this, 3))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Timer kind 1 starts only when entering full screen. Leaving full screen just clears
            // the flag.
            new TimedActionTimer(this, 1).start();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // App folders need no storage permission from Android 10 on.
    public boolean requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // From API 29 this returns true without asking. Below that, it returns true if the
        // permission is already granted.
        if (Build.VERSION.SDK_INT >= 29 || PermissionChecker.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Starts the request and returns false, so the caller must wait for
        // onRequestPermissionsResult before writing.
        PermissionRequester.requestPermissions(this, new String[]{permission});
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied result opens a single dialog offering settings (ActionClickListener 0)
        // or retry (1), then stops. If every result is granted, or grantResults is empty, nothing
        // happens. The request code is not checked.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_denied)
                        .setPositiveButton(R.string.open_settings, new ActionClickListener(this, 0))
                        .setNegativeButton(R.string.retry, new ActionClickListener(this, 1))
                        .show();
                return;
            }
        }
    }

    public static boolean isAllowedScheme(BrowserActivity act, String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static void openInExternalBrowser(Context context, String url) {
        try {
            // NEW_TASK allows starting from a non-activity context. Any failure, such as no app
            // handling the link, becomes a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            AppUtils.showToast(context, context.getString(R.string.toast_cannot_open_link));
        }
    }

    public static void launchIntentUri(BrowserActivity act, String url) {
        try {
            // Turns an intent: URI into an Intent and starts it. Parse errors and missing handlers
            // both end in the same toast.
            act.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
        } catch (Exception e) {
            AppUtils.showToast(act, act.getString(R.string.toast_cannot_open_link));
        }
    }

    // Hands an allowed link to the download engine (TaskRunnable 1) on a worker thread.
    public void download(String url, String contentDisposition, String mimeType) {
        // Links that are not http or https are dropped without any message.
        if (!isAllowedScheme(this, url)) {
            return;
        }
        // The name is guessed from the URL, Content-Disposition and MIME type. The file goes into
        // this app's own Downloads folder.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // isDirectory is false because the path already names the file, and priority is 0. Each
        // request takes a fresh id.
        DownloadRequest request = new DownloadRequest(url, file.getPath(), false, name, 0);
        // Started on a new thread instead of the UI thread.
        new Thread(new TaskRunnable(1, new LaunchTask(request))).start();
    }

    public void showMenuDialog() {
        // Choices go to ActionClickListener kind 2. Cancelling the dialog answers the pending
        // upload with null, so the page is not left waiting.
        new AlertDialog.Builder(this)
                .setItems(R.array.upload_choices, new ActionClickListener(this, 2))
                .setOnCancelListener(dialog -> onFileChooserFailed())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only chooser results (10000) and camera results (11) are handled; other codes return
        // here.
        if (requestCode != 10000 && requestCode != 11) {
            return;
        }
        Uri result = null;
        if (resultCode == RESULT_OK) {
            // For example, a camera result with RESULT_OK gives photoUri, a chooser result gives
            // data.getData(), and a cancelled result or missing data gives null.
            result = requestCode == 11 ? photoUri : data == null ? null : data.getData();
        }
        handUpload(result);
    }

    public void onFileChooserFailed() {
        handUpload(null);
    }

    private void handUpload(Uri uri) {
        // A null uri becomes a null array, which the engines treat as no file chosen.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uris);
        }
        if (legacyUploadCallback != null) {
            legacyUploadCallback.onReceiveValue(uris);
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
        // Cleared after answering, so a later result cannot answer the same request twice.
        uploadCallback = null;
        legacyUploadCallback = null;
        filePathCallback = null;
    }
}
