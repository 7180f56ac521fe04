/*
 * Wires the system WebView to the browser screen. The constructor applies web settings taken from
 * Config and installs PageClient in mode 1 and a CustomChromeClient, both holding this object.
 * Those clients then drive the shared progress bar through animateProgress. When an animation
 * ends, ProgressAnimatorListener2 reads progress from this holder.
 */
package app.web2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.config.Config;
import app.startup.BrowserActivity;
import app.startup.webview.SystemWebView;
import app.web.PageClient;

// The system engine's twin of WebPage.
public final class BrowserHolder {
    public final Activity activity;
    public final BrowserActivity browserActivity;
    public final SystemWebView webView;
    public final ProgressBar progressBar;
    public final View contentView;
    /**
     * ProgressAnimatorListener2 reads this at the end of an animation and hides the bar only when
     * it is at least 100.
     */
    public int progress;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoProgressView;
    public ValueAnimator progressAnimator;

    public BrowserHolder(BrowserActivity browserActivity, SystemWebView webView, ProgressBar progressBar, Activity activity) {
        this.browserActivity = browserActivity;
        this.webView = webView;
        this.contentView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With caching off, every load goes to the network and ignores cached copies.
        settings.setCacheMode(Config.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // An empty Config.userAgent keeps the engine's default user agent.
        if (!"".equals(Config.userAgent)) {
            settings.setUserAgentString(Config.userAgent);
        }
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        webView.setWebViewClient(new PageClient(1, this));
        webView.setWebChromeClient(new CustomChromeClient(this));
    }

    public final void animateProgress(int from, int to, int duration) {
        // Only one animation runs at a time. The old one loses its update listeners first so it
        // stops writing progress, then it is cancelled. Cancelling still calls its end listener,
        // which hides the bar if progress is already at 100.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // For example, animateProgress(0, 95, 400) moves the bar from 0 to 95 in 400 ms, fast at
        // first and slowing near the end.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressAnimatorListener(0, this));
        progressAnimator.addListener(new ProgressAnimatorListener2(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
