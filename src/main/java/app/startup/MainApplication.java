/*
 * Stores the application context in a static field when the process starts, so code without a
 * Context can reach it, and holds two shared static flags.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    public static Context appContext;
    // Set while a page shows full-screen video, and by the page through the bridges' getSource.
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
