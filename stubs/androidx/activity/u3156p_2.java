// Stand-in for the activity library's back-press call under its shrunk name.
package androidx.activity;

import host.HostActivity;

public final class u3156p_2 {
    private u3156p_2() {
    }

    public static void ㅒp(HostActivity activity) {
        activity.onBackPressed();
    }
}
