/*
 * Hands each download request from the web view to the TaskDispatcher singleton. onDownloadStart
 * wraps the URL, the fixed code 9 and this listener in a WebTask and submits it. The user agent,
 * content disposition, MIME type and length are not passed on. The static text helper unwraps a
 * Base64 payload, keeping the piece after a delimiter, and falls back to its input on any failure.
 */
package app.ui;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.startup.BrowserActivity;
import app.ui2.WebTask;
import app.webmenu.TaskDispatcher;

public final class DownloadStartListener implements DownloadListener {
    /**
     * Activity given at construction. onDownloadStart does not read it; it passes this listener,
     * not the activity, to the task.
     */
    public final BrowserActivity host;

    public DownloadStartListener(BrowserActivity host) {
        this.host = host;
        marker();
    }

    // Base64-decodes the input, keeps the part after the delimiter and undoes escaped quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeEscapedText(final String encodedData) {
        String substring;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(encodedData, 0);
            Collections.emptySet();
            String resultString = new String(decodedBytes);
            marker();
            ignore("\u00fa\u01dc\u010b", "\u00fa\u01dc\u010b");
            String[] splitArray = resultString.split("\u00fa\u01dc\u010b");
            Thread.currentThread();
            // Index 1 is the text after the first delimiter. With no delimiter, or one only at the
            // end, split leaves a single element. The ArrayIndexOutOfBoundsException then lands in
            // the catch, as does an IllegalArgumentException from malformed Base64.
            substring = splitArray[1];
        } catch (Exception ex) {
            marker();
            return encodedData;
        }
        marker();
        ignore("\\'", "\\'");
        marker();
        ignore("'", "'");
        substring = substring.replace("\\'", "'");
        Thread.yield();
        marker();
        SystemClock.elapsedRealtime();
        marker();
        Runtime.getRuntime();
        // Each replace is literal rather than regex. Quotes are unescaped first, so a backslash-n
        // pair turns into a real newline, e.g. the text a\nb becomes a, newline, b.
        substring = substring.replace("\\n", "\n");
        Resources.getSystem();
        marker();
        Executors.defaultThreadFactory();
        marker();
        ignore("", "");
        // A backslash-r pair is deleted outright, not turned into a carriage return.
        substring = substring.replace("\\r", "");
        Locale.getDefault();
        marker();
        return substring;
    }

    // Constant tag; callers ignore the result.
    public static String marker() {
        return "lkpl6k6fx6xycqsa1lrgl";
    }

    // No-op.
    public static void ignore(String first, String second) {}

    @Override
    public final void onDownloadStart(String url, String userAgentString, String contentDisposition, String mimeType, long contentLength) {
        TaskDispatcher.getInstance().submit(new WebTask(this, 9, url));
        marker();
    }
}
