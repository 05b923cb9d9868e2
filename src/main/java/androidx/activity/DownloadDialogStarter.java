/*
 * Picks the screen out of a WebTask's payload and starts a DownloadTask for the task's extra
 * value, passing that screen as both of the first two arguments.
 */
package androidx.activity;

import app.download.DownloadTask;
import app.startup.BrowserActivity;
import app.ui.BrowserLoadUrl;
import app.ui.DownloadStartListener;
import app.ui2.WebTask;

/**
 * Posted by WebTask cases 8 (type 10) and 9 (type 11): shows the download dialog for the task's link.
 */
public final class DownloadDialogStarter implements Runnable {
    public final int type;
    public final Object task;

    public DownloadDialogStarter(int type, Object task) {
        this.type = type;
        this.task = task;
    }

    @Override
    public void run() {
        WebTask webTask = (WebTask) task;
        // Type 10 means the payload came from the X5 view's BrowserLoadUrl, and any other type is
        // read as the system view's DownloadStartListener, so a payload that doesn't match its
        // type throws ClassCastException.
        BrowserActivity host = type == 10
                ? ((BrowserLoadUrl) webTask.payload).host
                : ((DownloadStartListener) webTask.payload).host;
        new DownloadTask(host, host, webTask.extra, 3).run();
    }
}
