/*
 * Runs one of two dialog roles, chosen by the constructor and kept in mode. In mode 0 it handles a
 * click in an activation dialog. It takes a code from one text field and a name from another. Any
 * characters after the first six become an expiry date. The first six are checked against a digest
 * of name plus salt. It then stores preferences and shows a result dialog that closes through an
 * ExitDialogListener. In mode 1 it is the popup for a SpinnerView: show builds a single-choice
 * list dialog, and taps come back through onClick. The four untyped fields mean different things
 * in each mode.
 */
package app.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import alert.AlertDialogImpl;
import alert.AlertParams;
import app.startup.BrowserActivity;
import app.startup.ScriptUtils;
import app.settings.AppConfig;
import dialogs.AlertDialogBuilder;
import app.web.ExitDialogListener;
import widget.ListSpinnerAdapter;
import widget.ListViewHelper;
import widget.PopupHost;
import widget.SpinnerView;

public final class TrialDialogListener implements DialogInterface.OnClickListener, PopupHost {
    // 0: activation code dialog, 1: spinner popup dialog
    public final int mode;
    /**
     * Mode 0: the text field holding the activation code. Mode 1: the AlertDialogImpl built by
     * show, or null when no popup exists.
     */
    public KeyEvent.Callback inputOrDialog;
    /**
     * Mode 0: the BrowserActivity that owns the preferences and result dialogs. Mode 1: the prompt
     * text used as the popup title, which may be null.
     */
    public Object ownerOrPrompt;
    /**
     * Mode 0: the text field holding the name that gets hashed. Mode 1: the ListSpinnerAdapter set
     * by setAdapter; show does nothing while it is null.
     */
    public Object inputOrAdapter;
    /**
     * Mode 0: the salt string appended to the name before hashing. Mode 1: the SpinnerView whose
     * selection the popup drives.
     */
    public final Object saltOrSpinner;

    public TrialDialogListener(EditText editText, BrowserActivity browserActivity, EditText editText2, String str) {
        mode = 0;
        inputOrDialog = editText;
        ownerOrPrompt = browserActivity;
        inputOrAdapter = editText2;
        saltOrSpinner = str;
        blank();
    }

    /**
     * Only the spinner is set here; the adapter, prompt and dialog stay null until setAdapter,
     * setPromptText and show fill them in.
     */
    public TrialDialogListener(SpinnerView spinner) {
        mode = 1;
        saltOrSpinner = spinner;
        blank();
    }

    /**
     * Base64-decodes the input, keeps the second piece of the split result, then runs the
     * replacements below. If decoding or indexing throws, the input is returned unchanged instead.
     */
    public static String decodeText(String str) {
        String part;
        try {
            String decoded = new String(Base64.decode(str, 0));
            blank();
            part = decoded.split("")[1];
        } catch (Exception e) {
            blank();
            return str;
        }
        blank();
        ignore("\\'", "\\'");
        blank();
        ignore("'", "'");
        // Turns escaped single quotes back into plain quotes.
        String unescaped = part.replace("\\'", "'");
        blank();
        blank();
        ignore("\n", "\n");
        String withBreaks = unescaped.replace("", "\n");
        blank();
        ignore("", "");
        blank();
        String result = withBreaks.replace("", "");
        blank();
        return result;
    }

    public static void ignore(String str, String str2) {}

    /**
     * Returns an empty string; every call in this class discards the result.
     */
    public static String blank() {
        return "";
    }

    @Override
    public void dismiss() {
        // Clearing the reference after dismissing makes isShowing report false, and a later show
        // builds a fresh dialog.
        AlertDialogImpl dialog = (AlertDialogImpl) inputOrDialog;
        if (dialog != null) {
            dialog.dismiss();
            inputOrDialog = null;
        }
        blank();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object target = saltOrSpinner;
        switch (mode) {
            case 0:
                {
                    // Surrounding spaces are trimmed so they don't count toward the six-character
                    // code or the day suffix.
                    String code = ((EditText) inputOrDialog).getText().toString().trim();
                    int length = code.length();
                    Activity activity = (BrowserActivity) ownerOrPrompt;
                    blank();
                    ignore("",
                            "");
                    // The reject message, button text and title are shared by all three result
                    // dialogs below.
                    String rejectMessage = ScriptUtils.decode(decodeText(""));
                    blank();
                    String buttonText = ScriptUtils.decode(decodeText(""));
                    blank();
                    ignore("",
                            "");
                    String title = ScriptUtils.decode(decodeText(""));
                    String acceptMessage;
                    if (length > 6) {
                        // Characters after the first six are a hex day count that must be a multiple of 23
                        String daysHex = code.substring(6);
                        code = code.substring(0, 6);
                        Calendar calendar = Calendar.getInstance();
                        blank();
                        String baseDate = ScriptUtils.decode(decodeText(""));
                        calendar.setTime(new Date(baseDate));
                        int days = -1;
                        try {
                            // Example: suffix "45" is 69 in hex, which is 3 × 23, so days is 3. A
                            // suffix that is not hex, or not a multiple of 23, leaves days at -1,
                            // putting the expiry one day before the base date.
                            int parsed = Integer.parseInt(daysHex, 16);
                            if (parsed % 23 == 0) {
                                days = parsed / 23;
                            }
                        } catch (NumberFormatException e) {}
                        // Field 6 is Calendar.DAY_OF_YEAR, so this moves the base date by whole
                        // days.
                        calendar.add(6, days);
                        Date expiry = calendar.getTime();
                        // An expiry at or before now rejects with exit code 6 and returns early.
                        // Nothing is stored and the name hash is never checked.
                        if (expiry.compareTo(new Date()) <= 0) {
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            dialog.setMessage(rejectMessage);
                            dialog.setTitle(title);
                            dialog.setCancelable(false);
                            dialog.setButton(-2, buttonText, new ExitDialogListener(6));
                            dialog.show();
                            blank();
                            return;
                        }
                        // The expiry is saved here, before the hash comparison. So a code with a
                        // valid date keeps its stored expiry even if the name check then fails.
                        String expiryText = expiry.toString();
                        int configMode = AppConfig.mode;
                        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                        blank();
                        ignore("",
                                "");
                        editor.putString(ScriptUtils.decode(decodeText("")),
                                expiryText);
                        editor.commit();
                        blank();
                        ignore("",
                                "");
                        String prefix = ScriptUtils.decode(decodeText(""));
                        StringBuilder builder = new StringBuilder(prefix);
                        blank();
                        ignore("",
                                "");
                        String datePattern = ScriptUtils.decode(decodeText(""));
                        // The accept message is the decoded prefix, then the expiry formatted with
                        // the decoded pattern, then a decoded suffix.
                        StringBuilder withDate = builder.append(new SimpleDateFormat(datePattern).format(expiry));
                        blank();
                        ignore("",
                                "");
                        acceptMessage = withDate.append(ScriptUtils.decode(decodeText("")))
                                .toString();
                    } else {
                        blank();
                        // Codes of six characters or fewer carry no expiry and get a fixed accept
                        // message.
                        acceptMessage = ScriptUtils.decode(decodeText(""));
                    }
                    String name = ((EditText) inputOrAdapter).getText().toString();
                    String salt = (String) target;
                    String hash;
                    // The expected code is the first six hex digits of the digest of name + salt
                    try {
                        // The salt goes after the name, so the same name with a different salt
                        // gives a different code.
                        String input = name + salt;
                        blank();
                        MessageDigest messageDigest = MessageDigest.getInstance("");
                        messageDigest.update(input.getBytes());
                        byte[] digest = messageDigest.digest();
                        StringBuilder hex = new StringBuilder();
                        for (int j = 0; j < digest.length; j++) {
                            // Masking to 0..255 and adding 256 always gives three hex digits;
                            // substring(1) drops the leading 1. Example: byte 0x0A becomes 266,
                            // which is "10a", which becomes "0a".
                            hex.append(Integer.toString((digest[j] & 0xff) + 256, 16).substring(1));
                        }
                        // Six hex characters cover the first three digest bytes.
                        hash = hex.toString().substring(0, 6);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        hash = null;
                    }
                    // The comparison uses the code already cut to its first six characters, so the
                    // day suffix does not affect the match.
                    if (hash.equals(code)) {
                        int configMode = AppConfig.mode;
                        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                        blank();
                        ignore("",
                                "");
                        String key = ScriptUtils.decode(decodeText(""));
                        blank();
                        ignore("", "");
                        // Unlike the key, this stored value passes through decodeText only, not
                        // ScriptUtils.decode.
                        editor.putString(key, decodeText(""));
                        editor.commit();
                        // After activation, the device id is saved under its own key.
                        String deviceId = AppUtils.getDeviceId(activity);
                        SharedPreferences.Editor editor2 = activity.getPreferences(0).edit();
                        blank();
                        ignore("",
                                "");
                        editor2.putString(ScriptUtils.decode(decodeText("")),
                                deviceId);
                        editor2.commit();
                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.setMessage(acceptMessage);
                        dialog.setTitle(title);
                        dialog.setCancelable(false);
                        // Exit code 7 marks success; the mismatch branch below uses 8.
                        dialog.setButton(-2, buttonText, new ExitDialogListener(7));
                        dialog.show();
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.setMessage(rejectMessage);
                        dialog.setTitle(title);
                        dialog.setCancelable(false);
                        dialog.setButton(-2, buttonText, new ExitDialogListener(8));
                        dialog.show();
                    }
                    blank();
                    return;
                }
            default:
                {
                    // In popup mode, i is the position of the tapped list row.
                    AdapterView view = (SpinnerView) target;
                    view.setSelection(i);
                    // The item click fires only if a listener is registered, so a plain selection
                    // change never reaches a null listener. The row id comes from the adapter.
                    if (view.getOnItemClickListener() != null) {
                        view.performItemClick(null, i, ((ListSpinnerAdapter) inputOrAdapter).getItemId(i));
                    }
                    // The popup closes after every tap, so each selection needs a new show.
                    dismiss();
                    blank();
                    return;
                }
        }
    }

    @Override
    public boolean isShowing() {
        Dialog dialog = (AlertDialogImpl) inputOrDialog;
        // With no dialog built yet, or after dismiss, this reports false rather than throwing.
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * This offset is not applied; the call only logs an error. The vertical, horizontal and
     * background setters below do the same.
     */
    @Override
    public void setHorizontalOriginalOffset(int i) {
        blank();
        ignore("",
                "");
        String tag = ScriptUtils.decode(decodeText(""));
        blank();
        ignore("",
                "");
        Log.e(tag,
                ScriptUtils.decode(decodeText("")));
        blank();
    }

    @Override
    public int getVerticalOffset() {
        // Offsets are always zero, matching the setters that ignore them.
        return 0;
    }

    @Override
    public void show(int textDirection, int textAlignment) {
        // Without an adapter there is nothing to list, so no dialog is built.
        if (inputOrAdapter == null) {
            blank();
            return;
        }
        SpinnerView spinner = (SpinnerView) saltOrSpinner;
        AlertDialogBuilder builder = new AlertDialogBuilder(spinner.getPopupContext());
        CharSequence prompt = (CharSequence) ownerOrPrompt;
        AlertParams params = (AlertParams) builder.params;
        if (prompt != null) {
            params.title = prompt;
        }
        ListSpinnerAdapter adapter = (ListSpinnerAdapter) inputOrAdapter;
        int selectedItemPosition = spinner.getSelectedItemPosition();
        params.adapter = adapter;
        // Passing this as the click listener sends list taps back to onClick's popup branch.
        params.onClickListener = this;
        // Pre-checks the row the spinner currently shows.
        params.checkedItem = selectedItemPosition;
        params.isSingleChoice = true;
        AlertDialogImpl dialog = builder.create();
        // The dialog is stored before it is shown, so dismiss and isShowing can reach it.
        inputOrDialog = dialog;
        android.widget.ListView listView = dialog.controller.listView;
        // Text direction and alignment go onto the dialog's list view after create and before
        // show.
        ListViewHelper.setTextDirection(listView, textDirection);
        ListViewHelper.setTextAlignment(listView, textAlignment);
        ((AlertDialogImpl) inputOrDialog).show();
        blank();
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        blank();
        // No background drawable is kept, so callers always get null.
        return null;
    }

    @Override
    public CharSequence getHintText() {
        // The prompt doubles as the hint text, so it is null until setPromptText runs.
        CharSequence prompt = (CharSequence) ownerOrPrompt;
        blank();
        return prompt;
    }

    @Override
    public void setPromptText(CharSequence charSequence) {
        ownerOrPrompt = charSequence;
        blank();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        blank();
        String tag = ScriptUtils.decode(decodeText(""));
        blank();
        ignore("",
                "");
        Log.e(tag,
                ScriptUtils.decode(decodeText("")));
        blank();
    }

    @Override
    public void setVerticalOffset(int i) {
        blank();
        String tag = ScriptUtils.decode(decodeText(""));
        blank();
        ignore("",
                "");
        Log.e(tag,
                ScriptUtils.decode(decodeText("")));
        blank();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        // The adapter must be a ListSpinnerAdapter; any other ListAdapter throws
        // ClassCastException here.
        inputOrAdapter = (ListSpinnerAdapter) listAdapter;
        blank();
    }

    @Override
    public void setHorizontalOffset(int i) {
        blank();
        ignore("",
                "");
        String tag = ScriptUtils.decode(decodeText(""));
        blank();
        ignore("",
                "");
        Log.e(tag,
                ScriptUtils.decode(decodeText("")));
        blank();
    }
}
