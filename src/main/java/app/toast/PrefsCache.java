/*
 * A shared string map. Hashtable synchronizes each call and rejects null keys and values.
 */
package app.toast;

import java.util.Hashtable;

public final class PrefsCache {
    public static final Hashtable<String, String> values = new Hashtable<>();

    private PrefsCache() {
    }
}
