/*
 * Wraps a permission request as a Runnable so it can be held in a TaskQueue list and run later. It
 * forwards the saved activity and permission names to PermissionRequester.
 */
package app.permission;

import android.app.Activity;

public final class PermissionRequestTask implements Runnable {
    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestTask(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        PermissionRequester.requestPermissions(activity, permissions);
    }
}
