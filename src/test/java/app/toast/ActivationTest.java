/*
 * Drives the activation dialog opened by the browser's activate button: the device ID field and
 * its copy-to-clipboard click, the code check on OK, the back key, and the cancel path to an exit
 * notice. A third test covers the status bar icon colour and toasts posted to the UI thread.
 * AppUtils keeps the preferences and the toast in static fields, so reset clears both after each
 * test.
 */
package app.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.StartTest;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    @After
    public void reset() {
        AppUtils.preferences = null;
        AppUtils.toast = null;
    }

    private static AlertDialog openDialog(BrowserActivity activity) {
        activity.findViewById(R.id.activate_button).performClick();
        // The shadow's latest dialog is the one the button just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the index-th EditText among the direct children of the dialog's view, counting only
     * EditTexts, so index 1 is the second field even if other views lie between. The test fails if
     * there are fewer fields.
     */
    private static EditText field(AlertDialog dialog, int index) {
        ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
        int seen = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof EditText && seen++ == index) {
                return (EditText) child;
            }
        }
        throw new AssertionError("no field " + index);
    }

    @Test
    public void dialogShowsDeviceIdAndOkHandsTheCodeToTheCheck() {
        BrowserActivity activity = StartTest.start();
        AlertDialog dialog = openDialog(activity);
        EditText deviceId = field(dialog, 0);
        assertEquals(AppUtils.getDeviceId(activity), deviceId.getText().toString());
        // Clicking the ID field copies its text to the clipboard.
        deviceId.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        field(dialog, 1).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the check's digest name is one of the app's hidden strings, so no code can pass it here
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // A failed check stores nothing in the activity's preferences.
        assertTrue(activity.getPreferences(0).getAll().isEmpty());
    }

    @Test
    public void backKeyCannotCloseTheDialogAndCancelLeadsToTheExitNotice() {
        BrowserActivity activity = StartTest.start();
        AlertDialog dialog = openDialog(activity);
        // A full back press, down then up, leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 10 ms lets the posted notice appear; it must be a new dialog and still showing.
        StartTest.idle(10);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice != dialog && notice.isShowing());
    }

    @Test
    public void statusBarIconsFollowTheColourAndToastsReachTheUiThread() {
        BrowserActivity activity = StartTest.start();
        AppUtils.applyStatusBarColor(activity, Color.WHITE);
        View decor = activity.getWindow().getDecorView();
        // A white bar sets the light-status-bar flag, which gives dark icons, while a dark blue
        // bar clears it.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AppUtils.applyStatusBarColor(activity, Color.rgb(20, 40, 90));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The toast is shown through the UI thread and its text is checked.
        AppUtils.showToastOnUiThread(activity, "done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }
}
