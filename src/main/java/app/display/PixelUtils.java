/*
 * Sets the screen's status bar colour and keeps a shared text zoom percentage, 100 by default.
 */
package app.display;

import android.app.Activity;

public final class PixelUtils {
    public static int textZoom = 100;

    // Puts the page's colour on the status bar.
    public static void applyPixelColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
