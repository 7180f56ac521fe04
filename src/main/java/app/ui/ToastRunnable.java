/*
 * Shows a toast when run: long for kind 1, short for any other kind. It must run on the UI thread,
 * so callers post it there, for example with runOnUiThread.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final Activity context;
    public final String message;
    public final int kind;

    public ToastRunnable(Activity context, String message, int kind) {
        this.context = context;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, kind == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
