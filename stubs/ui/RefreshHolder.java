// Stand-in for an outside screen part holding its pull-to-refresh frame.
package ui;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class RefreshHolder {
    public final PtrClassicFrameLayout ptrFrameLayout;

    public RefreshHolder(PtrClassicFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }
}
