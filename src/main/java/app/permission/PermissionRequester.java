/*
 * Asks the system for the given permissions with request code 1. Answers arrive in the activity's
 * onRequestPermissionsResult.
 */
package app.permission;

import android.app.Activity;

public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
