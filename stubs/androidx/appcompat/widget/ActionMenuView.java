// Stand-in for the compat toolbar's menu view (only its presenter is read).
package androidx.appcompat.widget;

import widget.ActionMenuPresenter;

/**
 * Unlike the androidx class, which is a view whose presenter field is private, this stub is no
 * view and exposes the field publicly.
 */
public class ActionMenuView {
    public ActionMenuPresenter mPresenter;
}
