/*
 * Shows a BrowserWebView that loads a URL obtained by passing a literal through this class's
 * decoder and then DecodeUtils.decodeText. After loading, it sets a translucent window format and
 * always-on overscroll, and registers an X5ButtonBridge as a JavaScript interface under a name
 * decoded the same way. Configuration changes are handled in place, and exceptions from the
 * superclass are caught and printed.
 */
package app.startup;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import app.ui.X5ButtonBridge;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.R;

import app.startup.web.BrowserWebView;

public class WebViewActivity extends Activity {
    /**
     * Set in onCreate from the layout; other methods here do not null-check it.
     */
    public BrowserWebView webView;

    public WebViewActivity() {
        logMarker();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encodedText)
    {
        String decodedString;
        try
        {
            System.currentTimeMillis();
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);

            SystemClock.elapsedRealtime();
            decodedString = new String(decodedBytes);
            logMarker();

            // split takes a regular expression and only the second piece is kept; with no
            // separator, index 1 throws and the input is returned unchanged.
            String secondSegment = decodedString.split("\u01D4\u01D8\u010D")[1];
            decodedString = secondSegment;
        }
        catch (Exception e)
        {
            logMarker();
            return encodedText;
        }
        System.currentTimeMillis();

        logMarker();
        logMarker();
        Locale.getDefault();
        String replacedString = decodedString.replace("\\'", "'");
        decodedString = replacedString;

        logMarker();
        String low3 = "\\n";
        logPair(low3, "\\n");
        logMarker();
        String low4 = "\n";
        logPair(low4, "\n");
        // The two-character sequence backslash-n becomes a real newline, after quotes have been
        // unescaped.
        decodedString = decodedString.replace(low3, low4);
        Resources.getSystem();

        logMarker();
        Collections.emptySet();
        logMarker();
        String low6 = "\\r";
        String low7 = "";

        // Backslash-r sequences are deleted, after newlines were handled.
        decodedString = decodedString.replace(low6, low7);

        TimeUnit.values();
        logMarker();
        return decodedString;
    }


    /**
     * Has an empty body; its calls have no effect.
     */
    public static void logPair(String s, String s1) {
    }

    public static String logMarker()
    {
        return "te6k90cqa9fvcfjjkzpzfvtvo8zazfr";
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // An exception from the superclass is printed and swallowed, so the activity keeps
        // running.
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        logMarker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r3r0);
        this.webView = findViewById(R.id.icee);

        logMarker();
        VelocityTracker.obtain();
        String initialUrl = "YmPEj8eUx5jEjXc3enVuNGpFaWNPNXg1VEVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3c3bkhsTVNEWk1PNnhJcz3HlMeYxI3DusecxI8=";

        // If either decoder fails it returns its input unchanged, so the outer decoder may receive
        // the undecoded literal.
        this.webView.loadUrl(DecodeUtils.decodeText(decodeText(initialUrl)));
        // A translucent pixel format lets the window hold alpha.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Overscroll effects are shown even when the content does not fill the view.
        this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        X5ButtonBridge x5ButtonBridge = new X5ButtonBridge(this);
        logMarker();

        String interfaceName = DecodeUtils.decodeText(decodeText("x5run4jEkceUx5jEjXc3ckhtc1NMdzduSGxNU0RRVzVrY205cFpNTzV4NVRFZzJIRHZNU07HlMeYxI1kw7zEkQ=="));

        // Scripts in the page reach the bridge's exposed methods under the decoded name.
        this.webView.addJavascriptInterface(x5ButtonBridge, interfaceName);
        logMarker();
    }
}
