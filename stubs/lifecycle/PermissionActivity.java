// Stand-in for an outside compat activity that takes permission results.
package lifecycle;

import android.app.Activity;

public class PermissionActivity extends Activity {
}
