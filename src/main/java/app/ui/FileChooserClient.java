/*
 * Routes the web view's file-picker requests to FileChooserActivity. Each callback stores the
 * page's ValueCallback on the activity and then asks the activity to open its chooser. The newer
 * onShowFileChooser path and the older openFileChooser path use separate fields. The static helper
 * unwraps and unescapes a Base64 payload, returning its input unchanged when decoding or splitting
 * fails.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

import app.startup.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
    /**
     * Activity whose callback fields both chooser callbacks write before opening the chooser.
     */
    public final FileChooserActivity host;

    public FileChooserClient(FileChooserActivity activity) {
        super();
        this.host = activity;
        marker();
    }

    // No-op.
    public static void ignore(String value1, String value2) {}

    // Base64-decodes the input, keeps the part after the delimiter and undoes escaped quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeEscapedText(final String encodedString) {
        String chunk;
        try {
            final byte[] decodedBytes = Base64.decode(encodedString, 0);
            Resources.getSystem();
            final String decoded = new String(decodedBytes);
            marker();
            ignore("e\u00fc\u010b", "e\u00fc\u010b");
            final String[] parts = decoded.split("e\u00fc\u010b");
            Parcel.obtain();
            // Throws when the decoded text has no delimiter, or has one only at its end. The catch
            // then returns the original input.
            chunk = parts[1];
        } catch (Exception exception) {
            marker();
            return encodedString;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignore("\\'", "\\'");
        marker();
        ignore("'", "'");
        String result = chunk.replace("\\'", "'");
        Locale.getDefault();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        // Literal replacement after the quote pass: the escaped text x\ny becomes x, newline, y.
        result = result.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        marker();
        ignore("\\r", "\\r");
        marker();
        ignore("", "");
        // Escaped carriage returns are removed, so a Windows-style escaped \r\n ends as a single
        // newline.
        result = result.replace("\\r", "");
        marker();
        return result;
    }

    // Constant tag; callers ignore the result.
    public static String marker() {
        return "d59921lupsjz1jsk08";
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored before the chooser opens. Returning true tells the web view that
        // this client takes charge of answering the callback.
        this.host.filePathCallbackLollipop = valueCallback;
        FileChooserActivity.openFileChooser(this.host);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        // acceptType and capture are ignored, so every request from this older entry point opens
        // the same chooser.
        this.host.filePathCallback = valueCallback;
        FileChooserActivity.openFileChooser(this.host);
        marker();
    }
}
