// Stand-in for the fragment library's pending-action runner under its shrunk name.
package androidx.fragment.app;

import java.util.ArrayList;

public class u315ep_2 {
    public final ArrayList<Runnable> pending = new ArrayList<>();

    // Runs and clears the pending actions; true when there were any.
    public boolean ㅓp(boolean allowStateLoss) {
        ArrayList<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return !actions.isEmpty();
    }
}
