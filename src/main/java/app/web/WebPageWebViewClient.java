/*
 * Reacts to the SDK WebView's page events on behalf of a WebPage. A page start and a page finish
 * are reported to the page's host when one is set. A finish swaps the progress bar for the page
 * view, and each load kept in the view restarts the bar's animation.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.web2.WebPage;

// The SDK engine's twin of PageClient mode 1, for a WebPage.
public final class WebPageWebViewClient extends WebViewClient {
    public final int mode;
    public final WebPage target;

    public WebPageWebViewClient(int mode, WebPage target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, so such pages never show.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        // host is optional; without one, navigation isn't reported anywhere.
        if (target.host != null) {
            target.host.onUrlEntered(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        target.progressBar.setVisibility(View.GONE);
        target.webView.setVisibility(View.VISIBLE);
        if (target.host != null) {
            // Reports the page title through the same host callback that onPageStarted uses for
            // the URL.
            target.host.onUrlEntered(view.getTitle());
        }
        super.onPageFinished(view, url);
    }

    // Web schemes load here with the progress bar; any other scheme goes to an app.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // An empty scheme, any scheme starting with http (so https too), ftp and file all stay in
        // the view; for example tel:123 goes to an outside app.
        if (!TextUtils.isEmpty(scheme) && !scheme.startsWith("http") && !scheme.equals("ftp") && !scheme.equals("file")) {
            try {
                target.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true tells the view not to load the URL itself.
                return true;
            } catch (Exception e) {
                // no app for it: load it here
            }
        }
        // Reset first so the bar restarts at 0 for each new load. The animation stops at 95, which
        // leaves the bar visible until progress reaches 100.
        target.progress = 0;
        target.progressBar.setProgress(0);
        target.progressBar.setVisibility(View.VISIBLE);
        target.animateProgress(0, 95, 400);
        return false;
    }
}
