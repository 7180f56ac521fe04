/*
 * SDK WebView subclass used as the engine when Config.useX5Engine is true.
 */
package app.startup.webview;

import android.content.Context;

public class X5WebView extends com.tencent.smtt.sdk.WebView {
    public X5WebView(Context context) {
        super(context);
    }
}
