/*
 * Immutable event holding a single integer code.
 */
package app.toast;

public final class EventRecord {
    public final int code;

    public EventRecord(int code) {
        this.code = code;
    }
}
