// Stand-in for an outside compat helper that sets a list's text direction and alignment.
package widget;

import android.widget.ListView;

public final class ListViewHelper {
    private ListViewHelper() {
    }

    public static void setTextDirection(ListView listView, int textDirection) {
        listView.setTextDirection(textDirection);
    }

    public static void setTextAlignment(ListView listView, int textAlignment) {
        listView.setTextAlignment(textAlignment);
    }
}
