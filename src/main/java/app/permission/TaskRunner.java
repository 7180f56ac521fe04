/*
 * Bundles fifteen numbered jobs and a reflective fallback into one Runnable, so any of them can be
 * posted to a handler or executor with up to two operands. The constructors only store kind, first
 * and second, and run() switches on kind. Each branch casts the two operands to the types it
 * expects and then acts: it queues a task, updates a list adapter, passes on a grant, loads or
 * checks a URL, answers WebView permission requests, shows a dialog or toast, delivers a typeface
 * or result, reports permission checks, sets or unregisters lifecycle callbacks, or makes a
 * reflective call. Operands that don't match their kind fail with ClassCastException inside run().
 */
package app.permission;

import app.task.TaskQueue;

import views.ListAdapter2;
import views.ViewHolderRegistry;
import views.ViewItem;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;

import app.callback.Callback;
import app.startup.BrowserActivity;
import app.startup.R;
import app.startup.ScriptUtils;

import app.task.TaskRunnable;

import app.tracking.EventTracker;
import bridge.PermissionGrant;

import app.web.DialogClickListener2;
import app.web.DownloadHandler;
import app.web.ExitDialogListener;

import app.web2.CustomChromeClient;
import app.web2.WebChromeHandler;

import alert.AlertParams;

import dialogs.AlertDialogBuilder;

import result.ResultHandler;

import font.TypefaceHolder;

import typeface.FontCallback;

import lifecycle.PermissionActivity;
import lifecycle.ActivityCallbackHolder;
import lifecycle.ReflectionHelper;

import app.toast.ChromeClientBridge;
import app.toast.AppUtils;

/**
 * All three fields are final, so an instance can run more than once with the same operands. Cases
 * 4, 5 and 8 hand this instance itself on to other objects.
 */
public final class TaskRunner implements Runnable {
    /**
     * Operand whose type depends on kind: the TaskQueue for kind 0, the Activity for kind 12, and
     * the reflective argument in the default branch.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run(): 0 to 14 have cases, and any other value reaches the reflective
     * default branch.
     */
    public final int kind;

    /**
     * Argument order is (first, kind, second); the value returned by empty() is discarded.
     */
    public TaskRunner(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        empty();
    }

    /**
     * Takes second before first; flag is neither stored nor read.
     */
    public TaskRunner(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        empty();
    }

    /**
     * Fixes kind at 2, so run() takes a grant from this fresh ChromeClientBridge (built with 11
     * and false) and passes it to the tracker.
     */
    public TaskRunner(EventTracker eventtracker) {
        kind = 2;
        first = eventtracker;
        second = new ChromeClientBridge(11, false);
        empty();
    }

    /**
     * Decodes the input as Base64 with flags 0 (DEFAULT), builds a String with the platform
     * charset, splits it and keeps element 1. Any exception in those steps returns the input
     * unchanged, for example malformed Base64, or an ArrayIndexOutOfBoundsException when the split
     * yields a single part. Only the kept part goes through the later replacements.
     */
    public static String decodeBase64(String string) {
        String encoded;
        try {
            String decoded = new String(Base64.decode(string, 0));
            empty();
            noop("", "");
            encoded = decoded.split("")[1];
        } catch(Exception e) {
            empty();
            return string;
        }
        empty();
        noop("\\'", "\\'");
        empty();
        noop("'", "'");
        // Turns each backslash-escaped single quote into a bare quote.
        String unescaped = encoded.replace("\\'", "'");
        empty();
        noop("", "");
        empty();
        String withNewlines = unescaped.replace("", "\n");
        empty();
        empty();
        noop("", "");
        String decodedInfo = withNewlines.replace("", "");
        empty();
        return decodedInfo;
    }

    /**
     * Always returns the empty string; every caller in this class discards the value.
     */
    public static String empty() {
        return "";
    }

    public static void noop(String left, String right) {
        // Intentionally does nothing.
    }

    /**
     * Not synchronized; only case 0 takes a lock. Every case ends in break, so one action runs per
     * call.
     */
    @Override
    public final void run() {
            switch (this.kind) {
                case 0:
                // Handle case for enqueueing tasks
                TaskQueue taskQueue = (TaskQueue) this.first;
                PermissionRequestTask task = (PermissionRequestTask) this.second;

                empty();
                noop("", "");
                // The queue key comes from the decodeBase64 and ScriptUtils.decode chain; when
                // decodeBase64 fails, it passes its input through untouched.
                String permissionKey = ScriptUtils.decode(decodeBase64(empty()));

                // Look up the queue for the key, checking again under the key's lock
                LinkedList<PermissionRequestTask> queue = taskQueue.queues.get(permissionKey);
                if (queue == null){
                    // intern() returns one instance for equal strings, so every runner with an
                    // equal key shares this monitor. If the queue is still absent after the second
                    // lookup, the task is dropped without any error.
                    synchronized (permissionKey.intern()) {
                        queue = taskQueue.queues.get(permissionKey);
                    }
                }

                if (queue != null) {
                    TaskQueue.enqueue(queue, task);
                }
                empty();
                break;

                case 1:
                // Handle case for adding viewItems to adapter
                ViewHolderRegistry viewHolderRegistry = (ViewHolderRegistry) this.first;
                // The item is added to the adapter before its key is removed. Boxing the int key
                // selects remove(Object), which matters if items is a list, where remove(int)
                // would remove by position.
                ViewItem viewItem = (ViewItem) this.second;

                // Add the viewItem to the adapter
                ((ListAdapter2) viewHolderRegistry.holder.adapter).addItem(viewItem);

                // Remove the viewItem from the registry
                viewHolderRegistry.items.remove(Integer.valueOf(viewItem.key));

                empty();
                break;

                case 2:
                // Handle permission granting (method call for PermissionGrant)
                PermissionGrant grant = ((ChromeClientBridge) this.second).takeGrant();
                // A null grant is never passed to the tracker; run() throws IllegalStateException
                // instead.
                if (grant == null) {
                    empty();
                    noop("", "");
                    throw new IllegalStateException(ScriptUtils.decode(decodeBase64(empty())));
                }
                ((EventTracker) this.first).accept(grant);
                empty();
                break;

                case 3:
                // Handle loading URL
                BrowserActivity activity = (BrowserActivity) this.first;
                String url = (String) this.second;
                activity.loadUrl(url);
                empty();
                break;

                case 4:
                // Post a follow-up task if the URL is not allowed
                String pageUrl = (String) this.second;
                BrowserActivity host = (BrowserActivity) ((Callback) this.first).target;

                // Only a disallowed URL leads to work: a TaskRunnable of kind 10 wrapping this
                // runner is posted to the main handler and runs later on that handler's thread. An
                // allowed URL does nothing here.
                if (!host.isAllowedScheme(host.activeInstance, pageUrl)) {
                    host.mainHandler.post(new TaskRunnable(10, this));
                }


                empty();
                break;

                case 5:
                // Same scheme check through the download handler
                String urlString = (String) this.second;
                DownloadHandler downloadHandler = (DownloadHandler) this.first;
                // Mirrors case 4, but reaches the host through the download handler and posts kind
                // 11 instead of 10.
                if (!downloadHandler.host.isAllowedScheme(downloadHandler.host.activeInstance, urlString)) {
                    downloadHandler.host.mainHandler.post(new TaskRunnable(11, this));
                }


                empty();
                break;

                case 6:
                // Handle WebView permission request
                PermissionRequest request = (PermissionRequest) this.second;
                String[] permissions = request.getResources();
                CustomChromeClient customChromeClient = (CustomChromeClient) this.first;

                // Stays empty unless some resource matches, and an empty value skips the runtime
                // request entirely.
                String permissionType = "";

                int count = permissions.length;

                empty();
                // Later matches overwrite earlier ones, so the last matching resource decides the
                // type. The continue skips only the final assignment, and only when neither of the
                // second pair of tests matches.
                for (int t = 0; t < count; t++) {
                    String perm = permissions[t];
                    empty();
                    noop("", "");

                    if (!perm.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                        empty();
                        if (perm.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                            empty();
                            noop("", "");
                            permissionType = ScriptUtils.decode(decodeBase64(empty()));
                        }
                    } else {
                        empty();
                        noop("", "");
                        permissionType = ScriptUtils.decode(decodeBase64(empty()));
                    }

                    empty();
                    noop("", "");
                    if (!perm.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                        empty();
                        if (!perm.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                            continue;
                        }
                    }
                    empty();
                    noop("", "");
                    permissionType = ScriptUtils.decode(decodeBase64(empty()));
                }

                // flag is read right after requestPermissionsWithCallback returns, so only an
                // answer recorded during that call leads to a grant. With no matching resource,
                // flag keeps whatever value the Callback constructor set.
                Callback answer = new Callback(17, customChromeClient);
                if (!permissionType.equals("")) {
                    AppUtils.requestPermissionsWithCallback(customChromeClient.host.activity,
                            answer,
                            permissionType);
                }

                if (answer.flag) {
                    // Grants the whole resource list, not only the type that matched.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                empty();
                break;

                case 7:
                // Same for the Tencent WebView permission request
                String sdkPermissionType = "";
                // Same matching as case 6, applied to the Tencent SDK's PermissionRequest. It
                // reaches the activity through page rather than host and uses callback kind 18.
                com.tencent.smtt.export.external.interfaces.PermissionRequest sdkRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second;
                String[] resources = sdkRequest.getResources();
                WebChromeHandler webChromeHandler = (WebChromeHandler) this.first;

                int p = 0;
                int resourceCount = resources.length;

                empty();
                for (; p < resourceCount; p++) {
                    String resource = resources[p];
                    empty();

                    if (!resource.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                        empty();
                        if (resource.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                            empty();
                            noop("", "");
                            sdkPermissionType = ScriptUtils.decode(decodeBase64(empty()));
                        }
                    } else {
                        empty();
                        noop("", "");
                        sdkPermissionType = ScriptUtils.decode(decodeBase64(empty()));
                    }

                    empty();
                    noop("", "");
                    if (!resource.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                        empty();
                        if (!resource.contains(ScriptUtils.decode(decodeBase64(empty())))) {
                            continue;
                        }
                    }
                    empty();
                    sdkPermissionType = ScriptUtils.decode(decodeBase64(empty()));
                }

                Callback sdkAnswer = new Callback(18, webChromeHandler);
                if (!sdkPermissionType.equals("")) {
                    AppUtils.requestPermissionsWithCallback(webChromeHandler.page.activity, sdkAnswer, sdkPermissionType);
                }

                if (sdkAnswer.flag) {
                    sdkRequest.grant(sdkRequest.getResources());
                } else {
                    sdkRequest.deny();
                }
                empty();
                break;

                case 8:
                // Handle creating a file manager dialog
                Context context = (Context) this.second;
                File file = (File) this.first;

                // Uri.parse on a bare absolute path gives a Uri with no scheme, and that Uri is
                // the data of the broadcast sent before the dialog.
                Uri uri = Uri.parse(file.getAbsolutePath());
                empty();
                noop("", "");
                Intent broadcastIntent = new Intent(ScriptUtils.decode(decodeBase64(empty())), uri);
                context.sendBroadcast(broadcastIntent);

                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.file_manager_private_dialog_title);
                String infoText = context.getString(R.string.file_manager_private_dialog_message);
                // The File fills the placeholder through its toString(), which is its path.
                params.message = String.format(infoText, file);
                ExitDialogListener positiveListener = new ExitDialogListener(5);
                params.positiveButtonText = params.context.getText(R.string.file_manager_private_dialog_ok);
                params.positiveButtonListener = positiveListener;
                // The negative listener gets this runner, so it can reach the same file and
                // context.
                DialogClickListener2 negativeListener = new DialogClickListener2(1, this);
                params.negativeButtonText = params.context.getText(R.string.file_manager_private_dialog_later);
                params.negativeButtonListener = negativeListener;

                Dialog dialog = builder.create();
                // Not cancelable, so Back and outside taps don't dismiss it; one of the two
                // buttons must be pressed.
                dialog.setCancelable(false);
                dialog.show();
                empty();
                break;

                case 9:
                // Handle showing toast
                Context toastContext = (Context) this.second;
                String text = (String) this.first;
                // Toast.makeText throws if the running thread has no Looper, so this kind must run
                // on a Looper thread such as the main thread.
                Toast toast = Toast.makeText(toastContext, text, Toast.LENGTH_LONG);
                toast.show();
                empty();
                break;

                case 10:
                // Handle font callback
                TypefaceHolder typefaceHolder = (TypefaceHolder) this.second;
                FontCallback fontCallback = typefaceHolder.callback;
                if (fontCallback != null) {
                    // Deliver the typeface if a callback is set
                    fontCallback.onFontLoaded((Typeface) this.first);
                }
                empty();
                break;

                case 11:
                // Handle result handler
                ResultHandler resultHandler = (ResultHandler) this.second;
                // first is handed over as is, null included.
                resultHandler.handleResult(this.first);
                empty();
                break;

                case 12:
                // Handle permission request result
                String[] permissions12 = (String[]) this.second;
                Activity permissionActivity = (Activity) this.first;
                // No system prompt appears here. Each permission's current state is read from
                // PackageManager, giving PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) per
                // entry, and the results are reported with request code 1. An empty array yields
                // an empty results array. The cast fails unless the activity is a
                // PermissionActivity.
                int[] results = new int[permissions12.length];
                PackageManager packageManager = permissionActivity.getPackageManager();
                String packageName = permissionActivity.getPackageName();
                int i = 0;
                int len = permissions12.length;
                for (; i < len; i++) {
                    results[i] = packageManager.checkPermission(permissions12[i], packageName);
                }

                ((PermissionActivity) permissionActivity).onRequestPermissionsResult(1, permissions12, results);
                empty();
                break;

                case 13:
                // Set the activity
                ActivityCallbackHolder holder = (ActivityCallbackHolder) this.second;
                // Stores the untyped first operand as the holder's activity.
                holder.activity = this.first;
                empty();
                break;

                case 14:
                // Unregister activity lifecycle callbacks
                Application application = (Application) this.second;
                ActivityCallbackHolder callback = (ActivityCallbackHolder) this.first;
                // Has effect only if first is the same callback object that was registered on this
                // Application.
                application.unregisterActivityLifecycleCallbacks(callback);
                empty();
                break;

                default:
                // Invoke the reflected method on the second object with the first as argument
                try {
                    // fastMethod is tried first with three arguments: the operand, false, and a
                    // string from the decode chain. When fastMethod is null, fallbackMethod gets
                    // only the first two.
                    Method method = ReflectionHelper.fastMethod;
                    Object argument = this.first;
                    Object target = this.second;
                    if (method != null) {
                        Object[] arguments = new Object[3];
                        arguments[0] = argument;
                        arguments[1] = Boolean.valueOf(false);
                        empty();
                        noop("", "");
                        arguments[2] = ScriptUtils.decode(decodeBase64(empty()));
                        method.invoke(target, arguments);
                    } else {
                        ReflectionHelper.fallbackMethod.invoke(target, argument, Boolean.valueOf(false));
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with a matching message is rethrown
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        // Any other RuntimeException, including subclasses and those with a null
                        // or non-matching message, is swallowed without logging. Exceptions thrown
                        // inside the invoked method arrive wrapped in InvocationTargetException,
                        // so they skip this catch.
                        String message = e.getMessage();
                        empty();
                        noop("", "");
                        if (message.startsWith(ScriptUtils.decode(decodeBase64(empty())))) {
                            throw e;
                        }
                    }
                } catch (Throwable error) {
                    empty();
                    // Checked exceptions, such as IllegalAccessException or an
                    // InvocationTargetException, and Errors are logged at error level with a tag
                    // and message from the decode chain. run() then returns normally.
                    String tag = ScriptUtils.decode(decodeBase64(empty()));
                    empty();
                    Log.e(tag, ScriptUtils.decode(decodeBase64(empty())), error);
                }
                empty();
            }
    }
}
