// Stand-in for the compat toolbar (only its menu view is read).
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView mMenuView;
}
