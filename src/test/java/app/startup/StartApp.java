/*
 * Runs as a standalone printout rather than an assertion. It prints the visible texts of the
 * splash, then those of the browser after four seconds, then the engine class and the loaded URL.
 */
package app.startup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.config.Config;

// The README's start command: starts the app under Robolectric and prints what the screen shows.
// -Dengine=system picks the system WebView instead of the SDK's.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Any value other than system, including no property at all, keeps the SDK engine.
        Config.useX5Engine = !"system".equals(System.getProperty("engine"));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        print("splash", activity.findViewById(R.id.root_view));
        // Four seconds of main-looper time lets the splash countdown finish and the start page
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print("browser", activity.findViewById(R.id.root_view));
        // Reads the URL from whichever engine's view became the container.
        String url = activity.webContainer == activity.x5WebView ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl();
        System.out.println("engine: " + activity.webContainer.getClass().getSimpleName() + ", page loaded: " + url);
    }

    private static void print(String title, View root) {
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        System.out.println(title + " screen:" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A hidden view skips its whole subtree, so only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and text fields are TextViews too, so their labels and contents appear, in
        // depth-first layout order.
        if (view instanceof TextView) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
