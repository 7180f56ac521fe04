/*
 * Listens for key presses on a view and, when Enter goes down, asks the host activity to load
 * whatever is typed in its URL field. A static helper separately turns a Base64 value into text by
 * taking the part after a separator and undoing escaped quotes, newlines and carriage returns.
 */
package app.web;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.startup.BrowserActivity;

public final class KeySubmitListener implements View.OnKeyListener {
    /**
     * Activity whose urlInput text is read, and whose loadUrl receives that text, on each Enter
     * press.
     */
    public final BrowserActivity host;

    public KeySubmitListener(BrowserActivity host) {
        this.host = host;
        marker();
    }

    // Does nothing.
    public static void note(String from, String to) {}

    public static String marker() {
        return "vbifiu9p8do9xv1b28n0zbold7e";
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of Enter triggers a load, so one press loads once rather than
        // again when the key is released.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.urlInput.getText().toString());
        }

        // Returning false leaves the event unconsumed, so the view and other handlers still get
        // it.
        return false;
    }

    /**
     * Decodes a Base64 value, takes its second part and undoes its escapes;
     * returns the value unchanged if that fails.
     */
    public static String decodeScript(String encodedValue) {
        String decodedStr;
        try {
            byte[] decoded = Base64.decode(encodedValue, Base64.DEFAULT);

            String fullStr = new String(decoded);
            marker();
            // The separator has no regex metacharacters, so it splits literally; index 1 is the
            // text after the first separator, and text without a separator yields one part and
            // throws, which the catch below turns into returning the input.
            String[] decodedStrParts = fullStr.split("\u01d4\u01dc\u0113");
            decodedStr = decodedStrParts[1];
        } catch (Exception e) {
            marker();
            return encodedValue;
        }

        marker();
        note("\\'", "\\'");
        marker();
        // The replacements turn escaped quotes into plain quotes and escaped newlines into real
        // ones, and remove escaped carriage returns; for example a'b followed by a backslash-n
        // becomes a'b and a line break.
        decodedStr = decodedStr.replace("\\'", "'");
        marker();
        marker();
        decodedStr = decodedStr.replace("\\n", "\n");
        marker();
        note("\\r", "\\r");
        marker();
        note("", "");
        decodedStr = decodedStr.replace("\\r", "");
        marker();

        return decodedStr;
    }
}
