/*
 * Wires an X5 web view into a page object. The constructor registers the JavaScript bridge,
 * applies the stored text zoom, sets the web settings and X5 extension options, prepares the
 * progress bar, and attaches the view and chrome clients last. The instance is the shared state
 * that WebChromeHandler and JsBridge read: hosting activity, views, the full-screen custom view
 * with its callback, and the progress animator. animateProgress restarts that animator between two
 * values.
 */
package app.web2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.config.Config;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.ScriptUtils;
import app.startup.webview.X5WebView;
import app.toast.AppUtils;
import app.web.WebPageWebViewClient;

public final class WebPage {
    public final Activity activity;
    /**
     * Full-screen view attached by WebChromeHandler.onShowCustomView; null while none is shown.
     */
    public View customView;
    /**
     * Callback paired with customView, answered when that view is hidden.
     */
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * May be null; page titles are forwarded only when it is set.
     */
    public final BrowserActivity host;
    /**
     * Value WebChromeHandler compares with 95 to decide when to animate the bar to 100.
     */
    public int progress;
    public final ProgressBar progressBar;
    /**
     * Current progress animation, replaced on each animateProgress call.
     */
    public ValueAnimator progressAnimator;
    /**
     * Video loading view, inflated on first request and then cached.
     */
    public View videoProgressView;
    public final X5WebView webView;
    public final WebSettings webSettings;

    public static String emptyText() {
        return "";
    }

    public static void noop(String first, String second) {
    }

    // Decodes a Base64-wrapped string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String payload;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            emptyText();
            payload = decoded.split("")[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        emptyText();
        emptyText();
        String unescaped = payload.replace("\\'", "'");
        emptyText();
        emptyText();
        String withNewlines = unescaped.replace("", "\n");
        emptyText();
        noop("", "");
        emptyText();
        noop("", "");
        String result = withNewlines.replace("", "");
        emptyText();
        return result;
    }

    public WebPage(BrowserActivity browserActivity, X5WebView webView, ProgressBar progressBar, Activity activity) {
        this.progress = 0;
        // Both clients are built here but attached only at the end of the constructor, after all
        // settings are applied.
        WebPageWebViewClient webPageWebViewClient = new WebPageWebViewClient(1, this);
        WebChromeHandler webChromeHandler = new WebChromeHandler(this);
        this.host = browserActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.webSettings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        emptyText();
        noop("", "");
        // The bridge is exposed to page scripts under a decoded interface name.
        webView.addJavascriptInterface(jsBridge, ScriptUtils.decode(decodeText("")));
        this.webSettings.setBlockNetworkImage(false);
        Context context = MainApplication.appContext;
        // appContext must already be set before any page is built; otherwise construction fails
        // with IllegalStateException.
        if (context == null) {
            throw new IllegalStateException();
        }
        // The zoom already held in AppUtils is the default used when nothing is stored.
        int defaultZoom = AppUtils.textZoom;
        SharedPreferences preferences = AppUtils.preferences;
        emptyText();
        // The preferences handle is opened lazily and cached in AppUtils, so later pages reuse it.
        if (preferences == null) {
            AppUtils.preferences = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences zoomPreferences = AppUtils.preferences;
        emptyText();
        noop("", "");
        // A stored text zoom below 50 is reset to 100 and written back
        if ((AppUtils.textZoom = zoomPreferences.getInt("", defaultZoom)) < 50) {
            // Example: a stored 30 becomes 100 and 100 is saved, so the next page reads 100; a
            // stored 80 is used as is.
            AppUtils.textZoom = 100;
            Context appContext = MainApplication.appContext;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            int textZoom = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the corrected value is saved before the zoom is
            // applied below.
            AppUtils.preferences.edit().putInt("", textZoom).commit();
        }
        this.webSettings.setTextZoom(AppUtils.textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String userAgent = Config.userAgent;
        emptyText();
        noop("", "");
        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
        // Config.cacheEnabled chooses both the HTTP cache mode here and the app cache flag below.
        if (Config.cacheEnabled) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(Config.cacheEnabled);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(webView.getContext().getApplicationContext().getDir(ScriptUtils.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        settings.setDatabasePath(webView.getContext().getDir(ScriptUtils.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension options are applied only when the X5 extension is present.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyText();
            bundle.putBoolean(ScriptUtils.decode(decodeText("")), true);
            emptyText();
            bundle.putBoolean(ScriptUtils.decode(decodeText("")), false);
            emptyText();
            bundle.putInt(ScriptUtils.decode(decodeText("")), 1);
            webView.getX5WebViewExtension().invokeMiscMethod(ScriptUtils.decode(decodeText("")), bundle);
        }
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar's 0 to 100 range matches the values WebChromeHandler passes to animateProgress.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are set last, so their callbacks see a fully configured page.
        webView.setWebViewClient(webPageWebViewClient);
        webView.setWebChromeClient(webChromeHandler);
        emptyText();
    }

    public final void animateProgress(int from, int to, int duration) {
        // A running animation loses its update listeners before being cancelled, so it writes no
        // further values; its ProgressAnimatorListener2 still receives the cancel and end events.
        // The new animator eases from one value to the other over the duration in ms:
        // animateProgress(96, 100, 100) runs 96 to 100 in 100 ms.
        ValueAnimator valueAnimator = this.progressAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressAnimatorListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener2(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyText();
    }
}
