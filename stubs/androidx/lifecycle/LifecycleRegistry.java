// Stand-in for the lifecycle runtime's registry: it moves to the state an event leads to.
package androidx.lifecycle;

public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // No observers are notified here, unlike the library's registry.
        state = event.getTargetState();
    }
}
