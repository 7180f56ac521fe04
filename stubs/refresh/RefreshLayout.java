// Stand-in for an outside pull-to-refresh layout: a status, an auto-refresh flag and completion.
package refresh;

public class RefreshLayout {
    public int status;
    public boolean autoRefresh;
    public boolean completed;
    public final ScrollChecker scrollChecker = new ScrollChecker();

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void notifyRefreshComplete() {
        completed = true;
        autoRefresh = false;
    }

    public static final class ScrollChecker {
        public boolean running;
    }
}
