/*
 * Runs a countdown whose length, tick interval and effects depend on a mode fixed at construction,
 * with the target object held alongside it. Mode 0 counts 3000 ms in 1000 ms steps, shows whole
 * seconds left in the activity's skip view, and then loads the start page. Mode 1 runs 1500 ms in
 * 500 ms steps and sets the screen orientation on each tick. The popup constructor uses mode 2,
 * which runs 3000 ms in 1500 ms steps and dismisses the popup at the end.
 */
package app.web;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.startup.BrowserActivity;
import app.startup.MainApplication;

public final class TimedActionTimer extends CountDownTimer {

    /**
     * Either a BrowserActivity or a PopupWindow; the callbacks cast it according to mode, so the
     * two must match.
     */
    public final Object target;
    public final int mode;

    private void noop() {
        placeholder();
    }

    public static String placeholder() {
        return "vwzqc7csm0gkal9fdavw4";
    }

    private void noopTick(long millis) {
        placeholder();
    }

    public static void ignore(String original, String encoded) {
        // no effect
    }

    /**
     * Returns the input unchanged if the Base64 decode fails or the decoded text has no second
     * piece after the separator, since both throw into the catch.
     */
    public static String decodeText(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            placeholder();
            // Keeps only the text after the first occurrence of the fixed separator; any text
            // after a second occurrence is dropped.
            part = decoded.split("f\u01da\u0111")[1];
        } catch (Exception e) {
            placeholder();
            return encoded;
        }
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        ignore("'", "'");
        // Unescapes in order: backslash-quote becomes a quote, a literal backslash-n becomes a
        // newline, and a literal backslash-r is removed, so "a\\nb" becomes "a", newline, "b".
        String unescaped = part.replace("\\'", "'");
        placeholder();
        placeholder();
        String withNewlines = unescaped.replace("\\n", "\n");
        placeholder();
        placeholder();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        placeholder();
        return result;
    }

    public TimedActionTimer(PopupWindow popup) {
        // The popup always uses mode 2, so onFinish takes the default branch and the PopupWindow
        // cast holds.
        super(3000, 1500);
        mode = 2;
        target = popup;
        placeholder();
    }

    public TimedActionTimer(BrowserActivity activity, int mode) {
        // Mode 1 is a shorter, faster countdown (1500/500); every other mode uses 3000/1000.
        super(mode == 1 ? 1500 : 3000, mode == 1 ? 500 : 1000);
        this.mode = mode;
        target = activity;
        placeholder();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0:
                TextView skipView = ((BrowserActivity) target).skipView;
                // Integer division truncates, so 2999 ms remaining shows "2".
                skipView.setText(String.valueOf(millisUntilFinished / 1000));
                placeholder();
                return;
            case 1:
                ((BrowserActivity) target).setRequestedOrientation(MainApplication.enabled ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                placeholder();
                return;
            default:
                placeholder();
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0:
                ((BrowserActivity) target).loadStartPage();
                placeholder();
                return;
            case 1:
                // Mode 1 does nothing on finish; its only effect is the orientation set during
                // ticks.
                break;
            default:
                ((PopupWindow) target).dismiss();
                break;
        }
        placeholder();
    }
}
