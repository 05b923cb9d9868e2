/*
 * Hands each download the X5 view starts to the background dispatcher as a WebTask of case 8
 * carrying the URL, ignoring the other download details.
 */
package app.ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.startup.BrowserActivity;
import app.ui2.WebTask;
import app.webmenu.TaskDispatcher;

/**
 * The X5 view's twin of DownloadStartListener.
 */
public final class BrowserLoadUrl implements DownloadListener {
    public final BrowserActivity host;

    public BrowserLoadUrl(BrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL travels on; DownloadDialogStarter later casts the payload back to this
        // class to find host.
        TaskDispatcher.getInstance().submit(new WebTask(this, 8, url));
    }
}
