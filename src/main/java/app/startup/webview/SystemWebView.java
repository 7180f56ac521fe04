/*
 * Platform WebView subclass used as the engine when Config.useX5Engine is false.
 */
package app.startup.webview;

import android.content.Context;

public class SystemWebView extends android.webkit.WebView {
    public SystemWebView(Context context) {
        super(context);
    }
}
