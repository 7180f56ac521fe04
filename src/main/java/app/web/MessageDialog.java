/*
 * Builds and shows a modal two-button alert from public fields that the caller fills in before
 * calling show. The dialog reads those fields only at that moment, so later changes to them don't
 * reach a dialog already on screen.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class MessageDialog {
    public final Activity activity;
    public String title;
    public String message;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;
    public String confirmText;
    public DialogInterface.OnClickListener confirmListener;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show() {
        // Back presses and outside taps can't dismiss the dialog, so only its two buttons close
        // it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, cancelListener)
                .setPositiveButton(confirmText, confirmListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
