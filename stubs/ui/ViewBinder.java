// Stand-in for an outside view binder holding a progress view.
package ui;

import android.view.View;

public class ViewBinder {
    public final Holder holder;

    public ViewBinder(View progressView) {
        this.holder = new Holder(progressView);
    }

    public static final class Holder {
        public final View progressView;

        public Holder(View progressView) {
            this.progressView = progressView;
        }
    }
}
