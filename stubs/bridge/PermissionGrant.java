// Stand-in for an outside bridge's permission answer.
package bridge;

public class PermissionGrant {
    public final int requestCode;
    public final boolean granted;

    public PermissionGrant(int requestCode, boolean granted) {
        this.requestCode = requestCode;
        this.granted = granted;
    }
}
