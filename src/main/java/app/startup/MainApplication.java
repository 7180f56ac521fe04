/*
 * Stores the application context in a static field when the process starts, before any activity is
 * created. The two flags are static switches that default to false.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    public static Context appContext;
    public static boolean enabled;
    public static boolean debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
