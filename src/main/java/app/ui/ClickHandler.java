/*
 * Pauses every running transfer through the shared holder, then updates the download bar through
 * the screen's fields.
 */
package app.ui;

import android.view.View;

import app.download.ManagerHolder;
import app.startup.BrowserActivity;

/**
 * The download bar's buttons: mode 2 pauses the running transfer, mode 1 pauses it and hides the bar.
 */
public final class ClickHandler implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public ClickHandler(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        ManagerHolder.instance.pauseAll();
        // Any mode other than 2 hides the bar, so mode 1 and any unknown mode behave alike. Mode 2
        // leaves Download enabled and Pause disabled, as DownloadProgressListener does when a
        // transfer stops.
        if (mode == 2) {
            activity.buttonFirst.setEnabled(true);
            activity.buttonSecond.setEnabled(false);
        } else {
            activity.bottomView.setVisibility(View.GONE);
        }
    }
}
