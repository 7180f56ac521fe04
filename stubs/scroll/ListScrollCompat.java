// Stand-in for an outside compat helper that scrolls a list.
package scroll;

import android.widget.ListView;

public final class ListScrollCompat {
    private ListScrollCompat() {
    }

    public static void scrollListBy(ListView listView, int y) {
        listView.scrollListBy(y);
    }
}
