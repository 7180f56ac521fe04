/*
 * Returns PERMISSION_GRANTED or PERMISSION_DENIED for one permission, as seen from the given
 * context.
 */
package app.permission.check;

import android.content.Context;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
