/*
 * Copies each animated integer into a progress bar and into its owner's progress field, so the
 * stored value follows the animation frame by frame. Mode 0 casts the target to BrowserHolder and
 * every other mode to WebPage. The animator must produce Integer values, or the cast throws.
 */
package app.web2;

import android.animation.ValueAnimator;

public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public ProgressAnimatorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0: {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                BrowserHolder browserHolder = (BrowserHolder) this.target;
                browserHolder.progressBar.setProgress(intValue);
                // Keeping the stored value in step lets onProgressChanged compare against the last
                // drawn progress.
                browserHolder.progress = intValue;
                return;
            }
            default: {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                WebPage webPage = (WebPage) this.target;
                webPage.progressBar.setProgress(intValue);
                webPage.progress = intValue;
                return;
            }
        }
    }
}
