// Stand-in for an outside list auto-scroller's state.
package scroll;

import android.view.View;
import android.widget.ListView;

public class ListAutoScroller {
    public final RampScroller scroller = new RampScroller();
    public final View target;
    public final ListView listTarget;
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public ListAutoScroller(ListView listTarget) {
        this.target = listTarget;
        this.listTarget = listTarget;
    }

    // The list can still move in the direction of the velocity.
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.velocityY);
        return direction != 0 && listTarget.canScrollList(direction);
    }
}
