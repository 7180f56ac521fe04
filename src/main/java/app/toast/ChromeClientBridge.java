/*
 * Holds one PermissionGrant built from a request code and an answer. takeGrant is synchronized, so
 * only one of several callers receives it.
 */
package app.toast;

import bridge.PermissionGrant;

public final class ChromeClientBridge {
    private PermissionGrant grant;

    public ChromeClientBridge(int requestCode, boolean granted) {
        this.grant = new PermissionGrant(requestCode, granted);
    }

    // Hands the answer on once; later calls get null.
    public synchronized PermissionGrant takeGrant() {
        PermissionGrant taken = grant;
        grant = null;
        return taken;
    }
}
