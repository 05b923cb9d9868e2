/*
 * Started as its own thread, so the wait blocks neither the UI nor the caller. When the wait ends
 * it hands the dismiss call to the main looper, where window changes must happen.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * Dismisses the full-screen hint popup on the main thread a few seconds after it shows.
 */
public final class PopupDismissThread extends Thread {
    public static final long DELAY = 3000L;
    public final PopupWindow popup;

    public PopupDismissThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the thread and leaves the popup showing.
            return;
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
