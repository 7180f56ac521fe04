/*
 * A static slot that is null until BrowserActivity.onCreate sets it. Each new activity replaces
 * it.
 */
package app.task;

import app.callback.Callback;

// The download service's callback; its target is the ServiceConnector.
public final class CallbackHolder {
    public static Callback callback;

    private CallbackHolder() {
    }
}
