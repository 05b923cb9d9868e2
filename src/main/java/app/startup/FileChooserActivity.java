/*
 * Hosts a BrowserWebView whose chrome client is a FileChooserClient built with this activity, and
 * relays the system file chooser's answer to pending web callbacks. openFileChooser starts a
 * chooser for any MIME type with request code 0. onActivityResult hands the picked URI to
 * whichever of the two callback fields is set and clears it, so each callback is answered once.
 * onDestroy tears the web view down before the activity goes away.
 */
package app.startup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.ui.FileChooserClient;

import com.tencent.smtt.sdk.ValueCallback;

import java.util.Calendar;
import java.util.Collections;

import app.R;

import app.startup.web.BrowserWebView;

public class FileChooserActivity extends Activity {
    /**
     * Callback taking a single Uri; onActivityResult answers it and sets it back to null.
     */
    public ValueCallback filePathCallback;
    /**
     * Callback taking a Uri array; it receives a one-element array and is then cleared.
     */
    public ValueCallback filePathCallbackLollipop;
    public BrowserWebView webView;

    public FileChooserActivity(){logMarker();}

    // Decodes an encoded resource string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encodedText)
    {
        String decodedString;
        try
        {
            System.nanoTime();
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            System.nanoTime();

            decodedString = new String(decodedBytes);

            logMarker();
            Resources.getSystem();
            String[] splitArray = decodedString.split("");

            Looper.getMainLooper();
            decodedString = splitArray[1];
        }
        catch (Exception e)
        {
            logMarker();
            return encodedText;
        }


        Calendar.getInstance();

        logMarker();
        String searchString = "\\'";
        logPair(searchString, "\\'");
        logMarker();
        Parcel.obtain();
        decodedString = decodedString.replace(searchString, "'");

        System.nanoTime();

        logMarker();
        ViewConfiguration.getPressedStateDuration();
        logMarker();
        VelocityTracker.obtain();
        decodedString = decodedString.replace("", "\n");
        Collections.emptySet();
        logMarker();
        Parcel.obtain();
        logMarker();
        decodedString = decodedString.replace("", "");
        Collections.emptyList();
        logMarker();
        return decodedString;
    }

    public static void logPair(String a, String b)
    {
    }

    // Opens the system chooser for picking any file; the result arrives in onActivityResult
    public static void openFileChooser(FileChooserActivity activity)
    {
        logMarker();
        logPair("", "");

        String action = DecodeUtils.decodeText(decodeText(""));
        Intent intent = new Intent(action);

        logMarker();
        System.currentTimeMillis();

        intent.addCategory(DecodeUtils.decodeText(decodeText("")));

        logMarker();
        // The wildcard type lets the user pick a file of any MIME type.
        String allMimetypes = "*/*";
        logPair(allMimetypes, "*/*");
        intent.setType(allMimetypes);

        logMarker();
        logPair("", "");

        String chooseFileDecoded = DecodeUtils.decodeText(decodeText(""));

        // createChooser wraps the intent so a chooser is shown rather than a default handler.
        Intent chooserIntent = Intent.createChooser(intent, chooseFileDecoded);

        // Request code 0 is the only code onActivityResult treats as a file pick.
        activity.startActivityForResult(chooserIntent, 0);
        logMarker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_CANCELED clears the callbacks; any other non-OK code leaves them set.
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                if (this.filePathCallback != null) {
                    // Passing null tells the page that no file was chosen.
                    this.filePathCallback.onReceiveValue(null);
                    this.filePathCallback = null;
                }
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
            }
        } else if (requestCode == 0) {
            // A successful result for any request code other than 0 is ignored.
            if (this.filePathCallback != null) {
                if (intent == null || resultCode != RESULT_OK) {
                    uri = null;
                } else {
                    // getData is null when the chooser returned no data URI, and that null is
                    // passed on as is.
                    uri = intent.getData();
                }
                this.filePathCallback.onReceiveValue(uri);
                this.filePathCallback = null;
            }
            if (filePathCallbackLollipop != null) {
                if (intent == null || resultCode != RESULT_OK) {
                    uri = null;
                } else {
                    uri = intent.getData();
                }
                // The array always has one element, which is null if the intent was null or
                // carried no URI.
                filePathCallbackLollipop.onReceiveValue(new Uri[]{uri});
                filePathCallbackLollipop = null;
            }
        }
        logMarker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same layout and web view id as WebViewActivity.
        setContentView(R.layout.r3r0);

        this.webView = findViewById(R.id.icee);

        this.webView.setWebChromeClient(new FileChooserClient(this));

        logMarker();
        ViewConfiguration.getLongPressTimeout();

        this.webView.loadUrl(DecodeUtils.decodeText(decodeText("")));
        logMarker();
    }

    @Override
    public final void onDestroy() {
        // The web view is destroyed before the superclass call and only if onCreate set it.
        if (this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
        logMarker();
    }

    public static String logMarker()
    {
        // Returns an empty string that every caller discards.
        return "";
    }
}
