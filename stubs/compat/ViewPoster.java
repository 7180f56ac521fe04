// Stand-in for an outside compat helper that posts to a view's next animation frame.
package compat;

import android.view.View;

public final class ViewPoster {
    private ViewPoster() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
