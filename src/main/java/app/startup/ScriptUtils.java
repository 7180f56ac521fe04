/*
 * Gives back the same reference it receives, null included.
 */
package app.startup;

public final class ScriptUtils {
    private ScriptUtils() {
    }

    // The app's hidden strings are handed on as they are.
    public static String decode(String value) {
        return value;
    }
}
