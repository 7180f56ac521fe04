/*
 * Serves both engines' holders: mode 0 treats target as a BrowserHolder, and any other mode treats
 * it as a WebPage.
 */
package app.web2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Hides the progress bar once its animation has reached the end.
public final class ProgressAnimatorListener2 extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public ProgressAnimatorListener2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar bar;
        if (mode == 0) {
            progress = ((BrowserHolder) target).progress;
            bar = ((BrowserHolder) target).progressBar;
        } else {
            progress = ((WebPage) target).progress;
            bar = ((WebPage) target).progressBar;
        }
        // This also runs when an animation is cancelled. An animation that ends at 95 leaves the
        // bar shown, while one that ends with progress at 100 hides it.
        if (progress >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
