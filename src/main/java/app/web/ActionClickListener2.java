/*
 * A click handler that acts by kind on a given text field. Only kind 1 does anything; other kinds
 * ignore the click.
 */
package app.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

public final class ActionClickListener2 implements View.OnClickListener {
    public final Context context;
    public final EditText field;
    public final int kind;

    public ActionClickListener2(Context context, EditText field, int kind) {
        this.context = context;
        this.field = field;
        this.kind = kind;
    }

    // Kind 1 copies the field's text (the device id) to the clipboard.
    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is read at click time, so later edits are not copied. The clip label is
            // null.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, field.getText()));
        }
    }
}
