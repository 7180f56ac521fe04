// Stand-in for an outside compat library's table of running view animators.
package compat;

import java.util.WeakHashMap;

public final class AnimatorRegistry {
    public static final WeakHashMap<Object, Object> animators = new WeakHashMap<>();

    private AnimatorRegistry() {
    }
}
