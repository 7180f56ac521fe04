/*
 * Turns one dialog click into an action for one of two owners. The constructor used sets owner and
 * value, and onClick casts them according to mode, so a mode that doesn't match its constructor
 * fails with a ClassCastException. Any mode other than 0 takes the long-press path.
 */
package app.web2;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.toast.DownloadTask;
import app.toast.WebViewLongClickListenerAlt;

// Mode 0 allows a page's geolocation request; mode 3 is the system view's long-press image menu.
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object value;

    public ChoiceClickListener(GeolocationPermissionsCallback callback, String origin, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.value = origin;
    }

    public ChoiceClickListener(WebViewLongClickListenerAlt listener, int mode, WebView.HitTestResult hitTestResult) {
        this.mode = mode;
        this.owner = listener;
        this.value = hitTestResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Grants the request for that origin without remembering the answer, and leaves the dialog
        // as it is.
        if (mode == 0) {
            ((GeolocationPermissionsCallback) owner).invoke((String) value, true, false);
            return;
        }
        String uri = ((WebView.HitTestResult) value).getExtra();
        // Items 0 to 2 start a DownloadTask for the image URL on a new thread, with the index as
        // its action; any other index only closes the dialog.
        if (which < 3) {
            new Thread(new DownloadTask(uri, ((WebViewLongClickListenerAlt) owner).activity, which, 0)).start();
        }
        dialog.cancel();
    }
}
