// Stand-in for an outside component activity.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
}
