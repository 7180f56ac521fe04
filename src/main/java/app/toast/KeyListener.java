/*
 * A dialog key filter where returning true consumes the key. Any other kind or key returns false,
 * so the dialog handles it normally.
 */
package app.toast;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public KeyListener(int kind) {
        this.kind = kind;
    }

    // Kind 1 keeps the back key from closing the dialog.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return kind == 1 && keyCode == KeyEvent.KEYCODE_BACK;
    }
}
