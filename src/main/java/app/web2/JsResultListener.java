/*
 * Settles the page's pending JavaScript dialog when one of its buttons is clicked, using a
 * separate instance and mode for each button.
 */
package app.web2;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// JsResultClickListener for the SDK's JsResult: modes 0 and 2 cancel, the others confirm.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult result;

    public JsResultListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Without a result there is nothing to settle, so the click does nothing.
        if (result == null) {
            return;
        }
        if (mode == 0 || mode == 2) {
            result.cancel();
        } else {
            result.confirm();
        }
    }
}
