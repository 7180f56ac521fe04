/*
 * A class with no members beyond its default constructor.
 */
package app.toast;

public final class SharedHelper {
}
