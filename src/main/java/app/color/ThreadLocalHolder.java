/*
 * Holds one double-array slot per thread; each thread sees null until it sets its own.
 */
package app.color;

public final class ThreadLocalHolder {
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    private ThreadLocalHolder() {
    }
}
