/*
 * Handles taps on the browser activity's dialog buttons, picking what to do from the action id
 * given at construction. Ids 0 to 3 dismiss and start an activity, re-request permissions, launch
 * a file-chooser or capture flow, or finish the activity; any other id opens a non-cancelable exit
 * dialog. The chooser branches report back through startActivityForResult, and capture also stores
 * its output Uri on the activity. Every shown string goes through decodeString and
 * ScriptUtils.decode first.
 */
package app.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;

import app.permission.PermissionRequester;
import app.startup.BrowserActivity;
import app.startup.ScriptUtils;
import app.toast.AppUtils;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick; it is fixed per listener, while the tapped button arrives
     * separately as which.
     */
    public final int actionId;
    public final BrowserActivity activity;

    public ActionClickListener(BrowserActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Local copy of the owning activity, used for starting intents, file paths and error
        // reporting in each branch.
        BrowserActivity activity = this.activity;
        switch (actionId) {
            case 0: {
                dialog.dismiss();
                emptyString();
                String action = ScriptUtils.decode(decodeString(""));
                activity.startActivity(new Intent(action));
                emptyString();
                break;
            }
            case 1: {
                dialog.dismiss();
                // Asks for permissions again, passing the activity's retryPermissions set.
                PermissionRequester.requestPermissions(activity, BrowserActivity.retryPermissions);
                emptyString();
                break;
            }
            // Here which picks the source: 0 runs the capture flow, 1 and 2 open choosers, and any
            // other value starts nothing.
            case 2: {
                if (which != 0) {
                    emptyString();
                    noOp("", "");
                    String chooserTitle = ScriptUtils.decode(decodeString(""));
                    if (which != 1) {
                        if (which == 2) {
                            emptyString();
                            noOp("", "");
                            String galleryAction = ScriptUtils.decode(decodeString(""));
                            Intent pickerIntent = new Intent(galleryAction);
                            emptyString();
                            pickerIntent.setType("*/*");
                            activity.startActivityForResult(Intent.createChooser(pickerIntent, chooserTitle), 10000);
                        }
                    } else {
                        emptyString();
                        noOp("", "");
                        String pickAction = ScriptUtils.decode(decodeString(""));
                        Intent images = new Intent(pickAction);
                        emptyString();
                        noOp("", "");
                        images.addCategory(ScriptUtils.decode(decodeString("")));
                        emptyString();
                        noOp("", "");
                        images.setType(ScriptUtils.decode(decodeString("")));
                        activity.startActivityForResult(Intent.createChooser(images, chooserTitle), 10000);
                    }
                } else {
                    emptyString();
                    noOp("", "");
                    String captureAction = ScriptUtils.decode(decodeString(""));
                    // The file sits directly in the app's private files directory, so its parent
                    // is that directory.
                    File filesDir = activity.getFilesDir();
                    long currentTimeMillis = System.currentTimeMillis();
                    emptyString();
                    // Prefixing the current time keeps names distinct per call, e.g. 12345 plus
                    // the decoded suffix gives "12345" followed by that suffix.
                    String fileName = currentTimeMillis + ScriptUtils.decode(decodeString(""));
                    File file = new File(filesDir, fileName);
                    // A missing file gets its parent directories made; an existing one with the
                    // same name is deleted so the capture starts from an empty path.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else if (file.exists()) {
                        file.delete();
                    }
                    try {
                        Intent captureIntent = new Intent(captureAction);
                        String packageName = activity.getPackageName();
                        emptyString();
                        noOp("", "");
                        // The authority is the package name plus a decoded suffix, and
                        // FileProvider.getUriForFile throws if no provider with that authority
                        // covers the file. The Uri is kept in activity.photoUri and also put on
                        // the intent.
                        Uri uri = activity.photoUri = FileProvider.getUriForFile(activity,
                                packageName + ScriptUtils.decode(decodeString("")),
                                file);
                        emptyString();
                        captureIntent.putExtra(ScriptUtils.decode(decodeString("")), uri);
                        // Capture results come back under request code 11, apart from the chooser
                        // code 10000.
                        activity.startActivityForResult(captureIntent, 11);
                    } catch (Exception e) {
                        AppUtils.showToast(activity, e.getMessage());
                        activity.onFileChooserFailed();
                    }
                }
                emptyString();
                break;
            }
            case 3: {
                activity.finish();
                emptyString();
                break;
            }
            default: {
                AlertDialog exitDialog = new AlertDialog.Builder(activity).create();
                emptyString();
                exitDialog.setMessage(ScriptUtils.decode(decodeString("")));
                emptyString();
                noOp("", "");
                exitDialog.setTitle(ScriptUtils.decode(decodeString("")));
                exitDialog.setCancelable(false);
                ExitDialogListener exitListener = new ExitDialogListener(9);
                emptyString();
                // Button -2 is the dialog's negative button; id 9 has no case in
                // ExitDialogListener, so tapping it ends the process.
                exitDialog.setButton(-2, ScriptUtils.decode(decodeString("")), exitListener);
                exitDialog.show();
                emptyString();
                break;
            }
        }
    }

    public static void noOp(String encodedTitle, String encodedMessage) {
    }

    /**
     * Base64-decodes with default flags and rewrites the text; if decoding or any later step
     * throws, the input comes back unchanged.
     */
    public static String decodeString(String encoded) {
        try {
            String raw = new String(Base64.decode(encoded, 0));
            emptyString();
            raw = raw.split("")[1];
            emptyString();
            emptyString();
            // Turns each escaped \' back into a plain apostrophe.
            raw = raw.replace("\\'", "'");
            emptyString();
            emptyString();
            raw = raw.replace("", "\n");
            emptyString();
            noOp("", "");
            emptyString();
            raw = raw.replace("", "");
            emptyString();
            return raw;
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
    }

    public static String emptyString() {
        return "";
    }
}
