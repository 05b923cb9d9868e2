/*
 * Downloads one URL on a new thread: start adds the transfer to the shared running list and
 * launches Runner, which resolves the target file, streams the response into it and reports
 * progress, completion or failure to listener, then leaves the list. Callers must set path and
 * listener before start. progressCallbackTimes caps how many progress reports go out and
 * monitor.updateInterval spaces them. Setting paused, as pauseAll does, stops the copy at the next
 * chunk.
 */
package app.download;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.DownloadProgressListener;
import app.webmenu.WebMenuUtils;

/**
 * Downloads a link on a background thread into the folder at path, named from the server's name
 * (WebMenuUtils.values) or else the link's last segment.
 */
public final class TransferInfo {
    public final String url;
    public String path;
    public boolean forceReload;
    public Object tag;
    public int progressCallbackTimes;
    public final Runner runner = new Runner();
    public DownloadProgressListener listener;
    public volatile boolean started;
    public volatile boolean paused;

    public TransferInfo(String url) {
        this.url = url;
    }

    public void start() {
        started = true;
        synchronized (ServiceHolder.lock) {
            ManagerHolder.instance.running.add(this);
        }
        new Thread(runner).start();
    }

    public File target() {
        String name = WebMenuUtils.values == null ? null : (String) WebMenuUtils.values.get(url);
        if (name == null) {
            name = Uri.parse(url).getLastPathSegment();
        }
        return new File(path, name);
    }

    public static final class Monitor {
        // Least time between two progress reports, in ms.
        public int updateInterval;
    }

    public final class Runner implements Runnable {
        public final Monitor monitor = new Monitor();

        @Override
        public void run() {
            try {
                File file = target();
                // An existing file counts as done unless forceReload is set, so a second download
                // to the same name reports completion without any network access.
                if (file.exists() && !forceReload) {
                    listener.onComplete(file);
                    return;
                }
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // This is -1 when the server sends no length. The length > 0 check then blocks
                // every progress report, and only completion is reported.
                long length = connection.getContentLengthLong();
                long done = 0;
                long lastReport = 0;
                int reports = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // On pause the method returns from inside the try, so neither onComplete
                        // nor onError runs. The partial file stays on disk, while the inner
                        // finally still disconnects and the outer one still leaves the list.
                        if (paused) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        // With length 1,000,000 and done 250,000 the report is 25; the multiply
                        // runs in long, so large files don't overflow. The first report goes out
                        // on the first chunk (lastReport starts at 0), and a progressCallbackTimes
                        // of 0 sends none.
                        if (length > 0 && reports < progressCallbackTimes && now - lastReport >= monitor.updateInterval) {
                            listener.onProgress((int) (done * 100 / length));
                            lastReport = now;
                            reports++;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                listener.onComplete(file);
            } catch (Exception e) {
                // Any exception from resolving the file, creating folders, connecting or copying
                // ends here.
                listener.onError();
            } finally {
                // Runs on every exit, including the early completion and a pause. If pauseAll has
                // already cleared the list, remove finds nothing and does nothing.
                synchronized (ServiceHolder.lock) {
                    ManagerHolder.instance.running.remove(TransferInfo.this);
                }
            }
        }
    }
}
