/*
 * Shared helpers for the browser screens: file-size formatting, a short device code, runtime
 * permission checks and requests, status-bar tinting, a device-code input dialog and toasts. Most
 * literals pass through decodeString and then ScriptUtils.decode before use, and the calls to
 * emptyString and noOp have no effect on results. getCache creates its shared object lazily under
 * lock, and showToast keeps one Toast in a static field so each new message replaces the last one.
 * showInputDialog relies on getDeviceId to fill its read-only field.
 */
package app.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import app.callback.Callback;
import app.color.ThreadLocalHolder;
import app.permission.check.PermissionChecker;
import app.permission.PermissionRequester;
import app.startup.BrowserActivity;
import app.startup.ScriptUtils;
import app.ui.ToastRunnable;
import app.web.ActionClickListener;
import app.web.ActionClickListener2;

public abstract class AppUtils {

    public static final SharedHelper sharedHelper = new SharedHelper();
    public static SharedPreferences preferences;

    /**
     * Guards the lazy creation of cache in getCache, so concurrent first calls build only one
     * instance.
     */
    public static final Object lock = new Object();

    // last shown toast, reused so that a new message replaces the previous one
    public static Toast toast;

    public static int textZoom = 100;

    /**
     * Stays null until getCache first runs; read it through getCache rather than directly.
     */
    public static Callback cache;

    static {
        emptyString();
    }

    /**
     * 将文件大小（字节数）转为文件大小（带单位）
     *
     * @param size 文件大小(字节数)
     * @return 文件大小（带单位）
     */
    public static String formatFileSize(long size) {
        emptyString();
        // The number pattern is stored encoded and is unpacked by decodeString and then
        // ScriptUtils.decode on every call.
        DecimalFormat df = new DecimalFormat(ScriptUtils.decode(decodeString("")));
        String fileSizeString;
        // Zero bytes returns early, without using the pattern.
        if (size == 0) {
            emptyString();
            noOp("", "");
            emptyString();
            return "";
        }
        // Each branch divides by the largest power of 1024 below the size: 1536 bytes falls in the
        // second branch and formats 1536 / 1024 = 1.5; 3,221,225,472 bytes falls in the last
        // branch and formats 3.0.
        if (size < 1024) {
            emptyString();
            noOp("", "");
            fileSizeString = df.format((double) size) + "";
        } else if (size < 1048576) {
            emptyString();
            noOp("", "");
            fileSizeString = df.format((double) size / 1024) + "";
        } else if (size < 1073741824) {
            emptyString();
            fileSizeString = df.format((double) size / 1048576) + "";
        } else {
            emptyString();
            noOp("", "");
            fileSizeString = df.format((double) size / 1073741824) + "";
        }
        emptyString();
        return fileSizeString;
    }

    /**
     * Returns a lazily initialized object.
     */
    public static Callback getCache() {
        Callback result;
        // The null check and the assignment sit in the same synchronized block, so two threads
        // cannot each create a Callback.
        synchronized (lock) {
            if (AppUtils.cache == null) {
                AppUtils.cache = new Callback(20, false);
            }
            result = AppUtils.cache;
        }
        emptyString();
        return result;
    }

    /**
     * 计算该设备的唯一编码
     */
    public static String getDeviceId(final Activity activity) {
        emptyString();
        noOp("", "");
        // The device code is seeded from a secure system setting joined with Build.SERIAL.
        String serialNumber = Settings.Secure.getString(activity.getContentResolver(), ScriptUtils.decode(decodeString(""))) + Build.SERIAL;
        try {
            emptyString();
            MessageDigest md5 = MessageDigest.getInstance("");
            // getBytes uses the platform default charset, so the same seed always yields the same
            // digest on a given device.
            byte[] bytes = md5.digest(serialNumber.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF turns a signed byte into 0..255: byte -1 becomes "ff", and
                // byte 10 gives "a", which is padded to "0a" so that each byte contributes exactly
                // two characters.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(temp);
            }
            // Use only 6 chars...
            serialNumber = stringBuilder.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the digest algorithm is unavailable, the unhashed seed string is returned instead
            // of a 6-character code.
            emptyString();
            return serialNumber;
        }
        emptyString();
        return serialNumber;
    }

    /**
     * Requests four runtime permissions together when any of them is missing.
     */
    public static void requestPermissions(Activity activity) {
        // The check runs only above LOLLIPOP; on older releases the method does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            emptyString();
            String firstPermission = ScriptUtils.decode(decodeString(""));
            int firstResult = PermissionChecker.checkPermission(activity, firstPermission);
            emptyString();
            String secondPermission = ScriptUtils.decode(decodeString(""));
            emptyString();
            String thirdPermission = ScriptUtils.decode(decodeString(""));
            emptyString();
            noOp("", "");
            String fourthPermission = ScriptUtils.decode(decodeString(""));
            // The first permission is always checked, and || stops at the first missing one, so
            // the later checks run only while every earlier one is granted.
            if (firstResult != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                // All four permissions are requested in a single call, even those already granted.
                PermissionRequester.requestPermissions(activity, new String[]{thirdPermission, secondPermission, firstPermission, fourthPermission});
            }
        }
        emptyString();
    }

    /**
     * Returns true only when every non-null, non-empty name is granted, and stops at the first
     * denial. A null context, an empty array or an array of only skipped entries gives false,
     * because isGranted starts out false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean isGranted = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    emptyString();
                    noOp("", "");
                    if (!permission.equals("")) {
                        isGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                        emptyString();
                        noOp(":", ":");
                        String message = permission + ":" + isGranted;
                        emptyString();
                        noOp("", "");
                        // Each permission checked is logged with its grant state, for example
                        // "name:true".
                        Log.i(ScriptUtils.decode(decodeString("")), message);
                        if (!isGranted) {
                            return false;
                        }
                    }
                }
            }
        }
        return isGranted;
    }

    /**
     * Requests the given permissions if needed and reports in the callback whether all were already granted.
     */
    public static void requestPermissionsWithCallback(Activity activity, Callback permissionCallback, String... permissions) {
        // A null activity returns without calling permissionCallback, so the caller hears nothing.
        if (activity == null) {
            emptyString();
            return;
        }
        /*
         * Check for runtime permission requirement for Android 6 onwards devices.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissions = true;
            // At the first missing permission the whole set is requested and the loop stops.
            for (String permission : permissions) {
                if (PermissionChecker.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.requestPermissions(activity, permissions);
                    hasPermissions = false;
                    break;
                }
            }
            // The callback fires at once, before the user answers any request, so false means "not
            // all granted yet" rather than "denied".
            permissionCallback.onResult(hasPermissions);
        } else {
            /*
             * Older versions don't use runtime permissions, so just report true.
             */
            permissionCallback.onResult(true);
        }
        emptyString();
    }

    /**
     * Sets the status bar color and picks light or dark status bar icons from the color's luminance.
     *
     * @param activity
     * @param color
     */
    public static void applyStatusBarColor(final Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // A per-thread scratch array is reused for the XYZ values instead of being allocated on
        // each call.
        ThreadLocal<double[]> local = ThreadLocalHolder.tempArray;
        double[] xyz = local.get();
        if (xyz == null) {
            xyz = new double[3];
            local.set(xyz);
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Guards against a holder array that was created with a different size elsewhere.
        if (xyz.length != 3) {
            emptyString();
            noOp("", "");
            throw new IllegalArgumentException(ScriptUtils.decode(decodeString("")));
        }
        // normalize the 255 scale to 1
        double r1 = r / 255.0;
        // Each sRGB channel is linearised: values below 0.04045 are divided by 12.92, and larger
        // ones go through the 2.4 power curve.
        double rLinear = r1 < 0.04045 ? r1 / 12.92 : Math.pow((r1 + 0.055) / 1.055, 2.4);
        double g1 = g / 255.0;
        double gLinear = g1 < 0.04045 ? g1 / 12.92 : Math.pow((g1 + 0.055) / 1.055, 2.4);
        double b1 = b / 255.0;
        double bLinear = b1 < 0.04045 ? b1 / 12.92 : Math.pow((b1 + 0.055) / 1.055, 2.4);
        xyz[0] = 100.0 * (0.4124 * rLinear + 0.3576 * gLinear + 0.1805 * bLinear);
        // xyz[1] is the CIE Y luminance on a 0-100 scale.
        xyz[1] = 100.0 * (0.2126 * rLinear + 0.7152 * gLinear + 0.0722 * bLinear);
        xyz[2] = 100.0 * (0.0193 * rLinear + 0.1192 * gLinear + 0.9505 * bLinear);
        // White gives Y = 100 × (0.2126 + 0.7152 + 0.0722) = 100, so 1.0 ≥ 0.5 selects the light
        // status bar with dark icons. Pure red gives Y = 21.26, so 0.2126 < 0.5 keeps the default
        // light icons.
        if ((xyz[1] / 100.0) >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        emptyString();
    }

    /**
     * Builds a vertical form: a title label, a label, a read-only, selectable field holding
     * getDeviceId's code, another label and an editable field.
     */
    public static void showInputDialog(final BrowserActivity context, String title, String successMessage) {
        LinearLayout dialogLayout = new LinearLayout(context);

        TextView textView = new TextView(context);
        emptyString();
        textView.setText(title.concat(ScriptUtils.decode(decodeString(""))));
        dialogLayout.addView(textView);

        TextView deviceIdText = new TextView(context);
        emptyString();
        deviceIdText.setText(ScriptUtils.decode(decodeString("")));
        dialogLayout.addView(deviceIdText);

        EditText deviceIdEditField = new EditText(context);
        deviceIdEditField.setText(getDeviceId(context));
        deviceIdEditField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Input type TYPE_NULL together with a null key listener blocks typing, while
        // setTextIsSelectable still lets the code be selected.
        deviceIdEditField.setInputType(EditorInfo.TYPE_NULL);
        deviceIdEditField.setKeyListener(null); // read-only
        deviceIdEditField.setTextIsSelectable(true);
        deviceIdEditField.setOnClickListener(new ActionClickListener2(context, deviceIdEditField, 1));
        dialogLayout.addView(deviceIdEditField);

        TextView mainText = new TextView(context);
        emptyString();
        mainText.setText(ScriptUtils.decode(decodeString("")));
        dialogLayout.addView(mainText);

        EditText editField = new EditText(context);
        editField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogLayout.addView(editField);

        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(10, 10, 10, 10);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        emptyString();
        builder.setTitle(ScriptUtils.decode(decodeString("")));
        builder.setView(dialogLayout);
        emptyString();
        // The positive button receives both fields and the success message, so TrialDialogListener
        // can read what was entered next to the device code.
        builder.setButton(DialogInterface.BUTTON_POSITIVE, ScriptUtils.decode(decodeString("")),
                new TrialDialogListener(editField, context, deviceIdEditField, successMessage));
        emptyString();
        noOp("", "");
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, ScriptUtils.decode(decodeString("")),
                new ActionClickListener(context, 4));
        // With no cancel on outside touch, the dialog closes only through its buttons or the
        // KeyListener.
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyListener(1));
        builder.show();
        emptyString();
    }

    /**
     * Ignores both arguments.
     */
    public static void noOp(String sensitiveString, String replacement) {
    }

    /**
     * Has no side effects; callers discard its result.
     */
    public static String emptyString() {
        return "";
    }

    /**
     * Base64-decodes the input and keeps the second piece of a split. Any exception, such as bad
     * Base64 or a missing second piece, returns the input unchanged, so plain text passes through
     * as it is.
     */
    public static String decodeString(String input) {
        String decoded;
        try {
            String raw = new String(Base64.decode(input, Base64.DEFAULT));
            emptyString();
            decoded = raw.split("")[1];
        } catch (Exception e) {
            // not an encoded string, hand it back unchanged
            emptyString();
            return input;
        }
        emptyString();
        emptyString();
        noOp("'", "'");
        // Escaped single quotes become plain quotes.
        decoded = decoded.replace("\\'", "'");
        emptyString();
        emptyString();
        decoded = decoded.replace("", "\n");
        emptyString();
        noOp("", "");
        emptyString();
        noOp("", "");
        decoded = decoded.replace("", "");
        emptyString();
        return decoded;
    }

    /**
     * Posts a ToastRunnable to the activity's UI thread, so this can be called from any thread.
     */
    public static void showToastOnUiThread(final Activity context, final String message) {
        context.runOnUiThread(new ToastRunnable(context, message, 1));
        emptyString();
    }

    /**
     * Reuses the static toast, so the text shown is the latest message. The toast keeps the
     * context from the first successful call.
     */
    public static void showToast(Context context, String message) {
        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            // If updating or showing the shared toast throws, for example off the main thread, a
            // new separate toast is posted to the main looper instead.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
        emptyString();
    }
}
