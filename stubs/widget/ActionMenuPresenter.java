// Stand-in for an outside toolbar's overflow menu presenter.
package widget;

import android.widget.PopupMenu;

public class ActionMenuPresenter {
    public final PopupMenu overflow;

    public ActionMenuPresenter(PopupMenu overflow) {
        this.overflow = overflow;
    }

    public boolean showOverflowMenu() {
        overflow.show();
        return true;
    }
}
