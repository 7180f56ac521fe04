/*
 * Settles a WebView JsResult when a dialog button is clicked, using an action fixed by the mode
 * chosen at construction. Modes 0 and 2 cancel the result, and mode 1 or any other value confirms
 * it, so one class serves both alert and confirm dialogs. A null result makes the click do
 * nothing.
 */
package app.web2;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult result;

    public JsResultClickListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored; only the mode decides.
        switch (this.mode) {
            case 0: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            }
            case 1: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            }
            case 2: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            }
            default: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            }
        }
    }
}
