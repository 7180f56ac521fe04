/*
 * Drives a WebView in one of two setups chosen by mode: with mode 0 the target must be a
 * BrowserActivity, and with other modes it must be a BrowserHolder, or the casts fail. In activity
 * mode each finished page schedules a delayed UI message, refreshes navigation buttons and
 * evaluates a configured script plus several decoded scripts, while link clicks stay in the
 * WebView, open in an external browser or go to an intent depending on scheme and configured
 * keywords. In holder mode, page start and finish report the URL and then the title to the
 * holder's activity and swap the progress bar for the content view, and matching URLs are handed
 * to another activity through an intent. SSL errors are cancelled in every mode.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.startup.BrowserActivity;
import app.startup.ScriptUtils;
import app.web2.BrowserHolder;
import app.config.Config;

public final class PageClient extends WebViewClient {
    public final int mode;
    public final Object target;

    public PageClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    public static String marker() {
        return "";
    }

    // Does nothing.
    public static void note(String from, String to) {}

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel, so a page with a certificate error never loads, whatever the mode.
        switch (mode) {
            case 0: {
                handler.cancel();
                marker();
                return;
            }
            default: {
                handler.cancel();
                marker();
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        switch (mode) {
            default: {
                super.onPageStarted(webView, url, icon);
                marker();
                return;
            }
            // Mode 1 skips super and only forwards the URL when the holder has an activity
            // attached.
            case 1: {
                BrowserActivity activityInstance = ((BrowserHolder) target).browserActivity;
                if (activityInstance != null) {
                    activityInstance.onUrlEntered(url);
                }
                marker();
                return;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            default: {
                WebResourceResponse r = super.shouldInterceptRequest(view, url);
                marker();
                return r;
            }
            // Null tells the WebView to fetch the resource itself, which is also what happens in
            // other modes through super.
            case 1: {
                marker();
                return null;
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);

                BrowserActivity activity = (BrowserActivity) target;

                // Posts message 0 to the activity's uiHandler, to arrive 5000 ms after each page
                // finishes.
                activity.uiHandler.sendEmptyMessageDelayed(0, 5000);

                // The SDK string is parsed as an integer, so nav buttons update only on API 16 and
                // above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                String startupScript = Config.startupScript;
                marker();
                if (!"".equals(startupScript)) {
                    activity.systemWebView.evaluateJavascript(startupScript, null);
                }

                // When skipPageScript is true only this decoded script is skipped; the combined
                // script below still runs.
                if (!Config.skipPageScript) {
                    marker();
                    note("", "");
                    String scriptToRun = ScriptUtils.decode(decodeScript(""));
                    activity.systemWebView.evaluateJavascript(scriptToRun, null);
                }

                // build dynamic injected script
                marker();
                note("", "");
                // The pieces are concatenated and evaluated as one script, so append order is
                // execution order, and the middle piece is present only when appendExtraScript is
                // set.
                StringBuilder builder = new StringBuilder();
                builder.append(ScriptUtils.decode(decodeScript("")));
                if (Config.appendExtraScript) {
                    marker();
                    builder.append(ScriptUtils.decode(decodeScript("")));
                }
                marker();
                builder.append(ScriptUtils.decode(decodeScript("")));

                activity.systemWebView.evaluateJavascript(builder.toString(), null);

                marker();
                break;
            }
            default: {
                BrowserHolder holder = (BrowserHolder) target;

                // Hiding the bar and showing the content marks the end of loading begun in
                // shouldOverrideUrlLoading.
                holder.progressBar.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);

                if (holder.browserActivity != null) {
                    // The title, not the URL, goes to onUrlEntered here, while onPageStarted
                    // passed the URL, so the activity first sees the address and then the page
                    // title.
                    holder.browserActivity.onUrlEntered(view.getTitle());
                }

                super.onPageFinished(view, url);

                marker();
                break;
            }
        }
    }

    /**
     * Decodes a Base64 value, takes its second part and undoes its escapes;
     * returns the value unchanged if that fails.
     */
    public static String decodeScript(String encodedValue) {
        String decodedStr;
        // Same steps as KeySubmitListener.decodeScript but with its own separator and
        // replacements; invalid Base64 or fewer than two parts throws and returns the input
        // unchanged.
        try {
            byte[] decoded = Base64.decode(encodedValue, Base64.DEFAULT);

            String fullStr = new String(decoded);
            marker();
            String[] decodedStrParts = fullStr.split("");
            decodedStr = decodedStrParts[1];
        } catch (Exception e) {
            marker();
            return encodedValue;
        }

        marker();
        note("\\'", "\\'");
        marker();
        note("'", "'");
        decodedStr = decodedStr.replace("\\'", "'");
        marker();
        marker();
        note("\n", "\n");
        decodedStr = decodedStr.replace("", "\n");
        marker();
        note("", "");
        marker();
        decodedStr = decodedStr.replace("", "");
        marker();
        return decodedStr;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                // True means the WebView does not load the URL itself; false lets it load.
                boolean result = true;
                String urlLowercase = url.toLowerCase();
                BrowserActivity act = (BrowserActivity) target;

                // do not use external browser for internal navigation, for certain sites
                if (BrowserActivity.isAllowedScheme(act, urlLowercase)) {
                    // with no excluded parts configured, the url stays in the webview
                    boolean hasMatch = true;
                    String excludedParts = Config.excludedUrlParts;
                    marker();
                    if (!excludedParts.equals("")) {
                        marker();
                        hasMatch = false;
                        for (String keyword : excludedParts.split(",")) {
                            if (url.toLowerCase().contains(keyword.toLowerCase())) {
                                hasMatch = true;
                                break;
                            }
                        }
                    }
                    if (!hasMatch) {
                        BrowserActivity.openInExternalBrowser(act.context, url);
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    // hand any other url to an intent
                    BrowserActivity.launchIntentUri(act, url);
                    // Non-allowed schemes are consumed here even if no app can take the intent.
                    result = true;
                }
                return result;
            }
            default: {
                BrowserHolder holder = (BrowserHolder) target;

                // Every break from this block skips the intent path and falls through to the
                // progress-bar code, which returns false so the WebView loads the URL; that covers
                // the first two prefixes, ftp URLs, URLs with no scheme and any exception while
                // checking.
                loadInWebView: {
                    Uri uri;
                    boolean startsWithFirst;
                    try {
                        marker();
                        note("", "");
                        if (url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        marker();
                        note("", "");
                        if (url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                            break loadInWebView;
                        }
                        marker();
                        note("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        marker();
                        note("", "");
                        // uri is assigned before this line whenever it is reached, so it is set
                        // for the intent built below.
                        startsWithFirst = url.startsWith(ScriptUtils.decode(decodeScript("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    marker();
                    String lastPrefix = ScriptUtils.decode(decodeScript(""));
                    try {
                        // The nested checks test decoded prefixes one by one; a URL matching any
                        // of them, or starting with the first prefix, reaches the intent code, and
                        // one matching none returns true without loading.
                        if (!startsWithFirst) {
                            marker();
                            note("", "");
                            if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                marker();
                                note("", "");
                                if (!url.startsWith("")) {
                                    marker();
                                    note("", "");
                                    if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                        marker();
                                        note("", "");
                                        if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                            marker();
                                            if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                                marker();
                                                note("", "");
                                                if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                                    marker();
                                                    note("", "");
                                                    if (!url.startsWith(ScriptUtils.decode(decodeScript("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        marker();
                                                        note("", "");
                                                        if (!url.startsWith(ScriptUtils.decode(decodeScript("")))) {
                                                            // other schemes are neither loaded nor handed to an app
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        marker();
                        note("", "");
                        // The intent action is decoded, and the intent carries the parsed uri as
                        // its data.
                        String action = ScriptUtils.decode(decodeScript(""));
                        Intent intent = new Intent(action, uri);
                        // If starting the activity throws, for example because no app handles the
                        // intent, the catch lets control fall through so the WebView tries the URL
                        // itself.
                        holder.activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // fall back to the webview below
                    }
                }

                // let the webview handle the url
                holder.progress = 0;
                ProgressBar bar = holder.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                holder.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        // Only mode 1 routes through the String overload, applying the holder rules above to
        // requests; other modes, including 0, defer to super here.
        switch (mode) {
            default: {
                return super.shouldOverrideUrlLoading(view, webResourceRequest);
            }
            case 1: {
                return shouldOverrideUrlLoading(view, webResourceRequest.getUrl().toString());
            }
        }
    }
}
