// Stand-in for the fragment library's FragmentManager, whose execPendingActions the served class keeps package-private.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentManager {
    public final ArrayList<Runnable> pending = new ArrayList<>();

    // Runs and clears the pending actions; true when there were any.
    public boolean execPendingActions(boolean allowStateLoss) {
        // Actions queued while this runs stay pending here; the library keeps looping until none
        // remain.
        ArrayList<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return !actions.isEmpty();
    }
}
