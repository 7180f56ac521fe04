/*
 * A dialog button handler that closes the dialog on any click, whatever its kind, owner or the
 * button pressed.
 */
package app.web;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public DialogClickListener2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    // Kind 1: "later" on the saved-file dialog closes it.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
