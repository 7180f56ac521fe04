/*
 * Saves a data URL payload as a file after a storage-permission check, then shows the saved path
 * in a toast and passes the file to AppConfig.scanFile. The mode only selects a switch branch, and
 * both branches run the same steps. Those steps are: build a name if none was given, strip the
 * header, confirm the final path stays under the base directory, write, rename by detected content
 * when the suffix matches, and report. Paths, permission names, name characters and most messages
 * come from decodeText followed by ScriptUtils.decode at run time. Any exception in these steps
 * ends in one failure toast.
 */
package app.web2;

import app.task.FileExtensionResolver;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.ScriptUtils;

import app.permission.check.PermissionChecker;
import app.permission.PermissionRequester;

import app.toast.AppUtils;

import app.config.Config;
import app.settings.AppConfig;

public final class SaveFileTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final String dataUrl;
    public final String fileName;

    public SaveFileTask(Activity activity, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        blank();
    }

    public static String blank() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    private static boolean isWithinBase(String basePath, String path) throws IOException {
        // A dummy child is appended the same way run appends fileName, and its canonical parent
        // becomes the base. The base is therefore the directory the file is really written into,
        // whether or not basePath ends with a separator, and symlinks and ".." segments are
        // resolved.
        String base = new File(basePath + "x").getCanonicalFile().getParent();
        if (base == null) {
            return false;
        }
        // The trailing separator stops a sibling such as /data/app2 from passing as inside
        // /data/app.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return new File(path).getCanonicalPath().startsWith(prefix);
    }

    // Base64-decodes the input, keeps the part after the first marker and unescapes it.
    public static String decodeText(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            blank();
            part = decoded.split("")[1];
        } catch (Exception e) {
            blank();
            // Any exception from decoding or indexing returns the input unchanged.
            return encoded;
        }
        blank();
        ignore("\\'", "\\'");
        blank();
        String withQuotes = part.replace("\\'", "'");
        blank();
        blank();
        String withNewlines = withQuotes.replace("", "\n");
        blank();
        ignore("", "");
        blank();
        ignore("", "");
        String result = withNewlines.replace("", "");
        blank();
        return result;
    }

    @Override
    public final void run() {
        blank();
        ignore("", "");
        String basePath = ScriptUtils.decode(decodeText(""));
        blank();
        String directory = ScriptUtils.decode(decodeText(""));
        blank();
        String outOfMemoryMessage = ScriptUtils.decode(decodeText(""));
        blank();
        String namePrefix = ScriptUtils.decode(decodeText(""));
        blank();
        ignore("", "");
        String nameChars = ScriptUtils.decode(decodeText(""));
        blank();
        blank();
        ignore(";", ";");
        String payload = this.dataUrl;
        blank();
        blank();
        String invalidTypeMessage = ScriptUtils.decode(decodeText(""));
        blank();
        String fileName = this.fileName;
        blank();
        ignore("", "");
        String extraPermission = ScriptUtils.decode(decodeText(""));
        Activity activity = this.activity;
        blank();
        ignore("", "");
        String requiredPermission = ScriptUtils.decode(decodeText(""));
        blank();
        ignore(",", ",");
        blank();
        String suffix = ScriptUtils.decode(decodeText(""));
        // The two branches run the same steps with the same messages, so the mode does not change
        // the outcome.
        switch (this.mode) {
            case 0: {
                try {
                    // Above API 21, a missing permission triggers a request for both names. The
                    // save then goes on only if requestStoragePermission returns true; otherwise
                    // the task ends with no toast.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(activity, new String[]{extraPermission, requiredPermission});
                    }
                    if (((BrowserActivity) activity).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // The MIME type is the text between the first ':' and the first ';'.
                            // For example, "data:image/png;base64,AAAA" gives "image/png" and the
                            // extension "png". A payload with no ';' makes substring throw, which
                            // ends in the failure toast.
                            String mimeType = payload.substring(0, payload.indexOf(";")).substring(payload.indexOf(":") + 1);
                            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extensionFromMimeType == null) {
                                AppUtils.showToast(activity, invalidTypeMessage);
                                return;
                            }
                            StringBuilder nameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Each of the four characters uses nextInt(36), so nameChars must
                                // hold at least 36 characters or charAt throws. The result is
                                // prefix, four random characters, a dot and the extension.
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            String baseName = new StringBuilder(namePrefix).append(randomPart).toString();
                            nameBuilder.append(baseName);
                            nameBuilder.append(".");
                            fileName = nameBuilder.append(extensionFromMimeType).toString();
                        }
                        // Generated names always contain a dot, so this only rejects
                        // caller-supplied names; they get the invalid-type toast.
                        if (!fileName.contains(".")) {
                            AppUtils.showToast(activity, invalidTypeMessage);
                            return;
                        }
                        // Everything up to and including the first comma is the header, and a
                        // payload without a comma is passed on whole. OutOfMemoryError is an
                        // Error, so only this catch, not the outer Exception catch, handles a
                        // failed copy of a huge payload.
                        if (payload.contains(",")) {
                            try {
                                payload = payload.substring(payload.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                AppUtils.showToast(activity, outOfMemoryMessage);
                                return;
                            }
                        }
                        File file = new File(directory);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String path = basePath + fileName;
                        // Rejects names such as "../other/x.png" that would resolve outside the
                        // base, using the invalid-type message. An IOException from
                        // canonicalisation falls through to the failure toast.
                        if (!isWithinBase(basePath, path)) {
                            AppUtils.showToast(activity, invalidTypeMessage);
                            return;
                        }
                        Config.writeDataToFile(payload, path);
                        // When the path ends in the decoded suffix, the file's content decides the
                        // real extension. replace swaps every occurrence of the suffix in the
                        // path, not only the trailing one.
                        if (path.endsWith(suffix)) {
                            String renamedPath = path.replace(suffix, "." + FileExtensionResolver.resolveExtension(new File(path)));
                            new File(path).renameTo(new File(renamedPath));
                            path = renamedPath;
                        }
                        // Reporting runs after any rename, so both the toast and the scan use the
                        // final path.
                        AppUtils.showToast(activity, String.format(activity.getString(R.string.saved_to), path));
                        AppConfig.scanFile(activity, new File(path));
                        return;
                    }
                } catch (Exception e) {
                    blank();
                    ignore("", "");
                    // Any exception, including a failed write or path check, ends here in one
                    // generic toast.
                    AppUtils.showToast(activity, ScriptUtils.decode(decodeText("")));
                }
                blank();
                return;
            }
            // Same steps and messages as mode 0.
            default: {
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(activity, new String[]{extraPermission, requiredPermission});
                    }
                    if (((BrowserActivity) activity).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = payload.substring(0, payload.indexOf(";")).substring(payload.indexOf(":") + 1);
                            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extensionFromMimeType == null) {
                                AppUtils.showToast(activity, invalidTypeMessage);
                                return;
                            }
                            StringBuilder nameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            String baseName = new StringBuilder(namePrefix).append(randomPart).toString();
                            nameBuilder.append(baseName);
                            nameBuilder.append(".");
                            fileName = nameBuilder.append(extensionFromMimeType).toString();
                        }
                        if (!fileName.contains(".")) {
                            AppUtils.showToast(activity, invalidTypeMessage);
                            return;
                        }
                        if (payload.contains(",")) {
                            try {
                                payload = payload.substring(payload.indexOf(",") + 1);
                            } catch (OutOfMemoryError e) {
                                AppUtils.showToast(activity, outOfMemoryMessage);
                                return;
                            }
                        }
                        File file = new File(directory);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String path = basePath + fileName;
                        if (!isWithinBase(basePath, path)) {
                            AppUtils.showToast(activity, invalidTypeMessage);
                            return;
                        }
                        Config.writeDataToFile(payload, path);
                        if (path.endsWith(suffix)) {
                            String renamedPath = path.replace(suffix, "." + FileExtensionResolver.resolveExtension(new File(path)));
                            new File(path).renameTo(new File(renamedPath));
                            path = renamedPath;
                        }
                        AppUtils.showToast(activity, String.format(activity.getString(R.string.saved_to), path));
                        AppConfig.scanFile(activity, new File(path));
                        return;
                    }
                } catch (Exception e) {
                    blank();
                    AppUtils.showToast(activity, ScriptUtils.decode(decodeText("")));
                }
                blank();
                return;
            }
        }
    }
}
