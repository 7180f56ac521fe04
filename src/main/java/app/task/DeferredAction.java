/*
 * perform is synchronized and sets performed before running the action. Repeated or concurrent
 * calls therefore run it at most once, even if the action throws.
 */
package app.task;

// An action put off until perform() is called; it runs once.
public final class DeferredAction {
    public final Runnable action;
    public boolean performed;

    public DeferredAction(Runnable action) {
        this.action = action;
    }

    public synchronized void perform() {
        if (!performed) {
            performed = true;
            action.run();
        }
    }
}
