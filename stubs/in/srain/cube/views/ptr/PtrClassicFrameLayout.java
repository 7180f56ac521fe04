// Stand-in for the pull-to-refresh frame of an outside library, whose real fields are private.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.widget.FrameLayout;

public class PtrClassicFrameLayout extends FrameLayout {
    public int mLoadingMinTime = 500;
    public long mLoadingStartTime;
    public int mStatus;
    public boolean autoRefresh;
    public final ScrollChecker mScrollChecker = new ScrollChecker();
    public final Runnable mPerformRefreshCompleteDelay = this::notifyUIRefreshComplete;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    // Completes the refresh: the status goes back to init and the auto flag is cleared.
    public void notifyUIRefreshComplete() {
        // Only these fields change here; the library also notifies its UI handlers.
        mStatus = 1;
        autoRefresh = false;
    }

    public static final class ScrollChecker {
        public boolean mIsRunning;
    }
}
