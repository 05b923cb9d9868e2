/*
 * Turns a transfer's callbacks, which arrive on its download thread, into UI work posted to the
 * screen. Progress updates the bar. Completion fills it, resets the buttons and posts WebTask case
 * 12 with the file. An error shows a message and resets the buttons.
 */
package app.ui;

import java.io.File;

import app.R;
import app.startup.BrowserActivity;
import app.ui2.ClickActionListener;
import app.ui2.WebTask;
import app.webmenu.WebMenuUtils;

/**
 * Shows a transfer's progress in the download bar; called on the transfer's thread.
 */
public final class DownloadProgressListener {
    public final BrowserActivity activity;

    public DownloadProgressListener(ClickActionListener listener) {
        // The ClickActionListener's target must be a BrowserActivity, or this cast throws.
        this.activity = (BrowserActivity) listener.target;
    }

    public void onProgress(final int percent) {
        activity.runOnUiThread(() -> activity.downloadProgress.setProgress(percent));
    }

    public void onComplete(File file) {
        onProgress(100);
        activity.runOnUiThread(this::stopped);
        // Posted after stopped, and the main thread runs posts in order, so the buttons are reset
        // before the saved-file step runs.
        activity.runOnUiThread(new WebTask(file, 12, activity));
    }

    public void onError() {
        WebMenuUtils.showMessage(activity, activity.getString(R.string.download_failed));
        activity.runOnUiThread(this::stopped);
    }

    // The buttons as a pause leaves them: Download enabled, Pause disabled.
    private void stopped() {
        activity.buttonFirst.setEnabled(true);
        activity.buttonSecond.setEnabled(false);
    }
}
