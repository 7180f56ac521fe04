/*
 * A single in-memory log of EventRecord and PermissionGrant objects, kept in arrival order. Adds
 * are synchronized, and nothing is ever removed, so the list grows with every call.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.List;

import app.toast.EventRecord;
import bridge.PermissionGrant;

public final class EventTracker {
    private static final EventTracker instance = new EventTracker();
    public final List<Object> events = new ArrayList<>();

    public static EventTracker getInstance() {
        return instance;
    }

    public synchronized void post(EventRecord record) {
        events.add(record);
    }

    public synchronized void accept(PermissionGrant grant) {
        events.add(grant);
    }
}
