// Stand-in for an outside alert dialog: a platform alert dialog with its list kept in a controller.
package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

public class AlertDialogImpl extends AlertDialog {
    public final Controller controller = new Controller();

    public AlertDialogImpl(Context context) {
        super(context);
    }

    public static final class Controller {
        public ListView listView;
    }
}
