/*
 * Turns encoded string literals into plain text: Base64-decode them, keep the segment after a
 * separator, then unescape quotes and line breaks. decodeText and decodeAlternateText differ only
 * in the separator they split on, and both return their input unchanged when decoding or splitting
 * fails. Other classes pass the output of their own decoders into decodeText, so strings pass
 * through two layers.
 */
package app.startup;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DecodeUtils
{
    public DecodeUtils()
    {
        logMarker();
    }

    public static String logMarker()
    {
        // Returns a fixed string that every caller here discards.
        return "x3fesk1iywjuenmxw12k7vevh4zg5ffxxt70";
    }

    public static void logPair(String left, String right)
    {
    }

    // Same decoding as decodeText, with a different separator.
    public static String decodeAlternateText(String encodedText)
    {
        String decodedText;
        try
        {
            byte[] rawText = Base64.decode(encodedText, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            decodedText = new String(rawText);
            logMarker();
            logPair("\u01dc\u01d4\u0103", "\u01dc\u01d4\u0103");
            // If the separator starts the text, the first piece is empty and the payload is the
            // second; with no separator, index 1 throws and the input is returned.
            String[] segments = decodedText.split("\u01dc\u01d4\u0103");
            Executors.defaultThreadFactory();
            decodedText = segments[1];
        }
        catch (Exception e)
        {
            logMarker();
            return encodedText;
        }

        VelocityTracker.obtain();
        logMarker();
        Collections.emptySet();
        logMarker();
        logPair("'", "'");
        // Example: a backslash followed by a quote becomes a plain quote.
        decodedText = decodedText.replace("\\'", "'");
        System.nanoTime();
        logMarker();
        Runtime.getRuntime();
        logMarker();
        logPair("\n", "\n");
        decodedText = decodedText.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        logMarker();
        logPair("\\r", "\\r");
        logMarker();
        logPair("", "");
        decodedText = decodedText.replace("\\r", "");
        Parcel.obtain();
        logMarker();
        return decodedText;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encodedText)
    {
        String decodedText;
        try
        {
            System.currentTimeMillis();
            byte[] rawText = Base64.decode(encodedText, Base64.DEFAULT);
            Looper.getMainLooper();
            decodedText = new String(rawText);

            logMarker();
            Calendar.getInstance();
            // split treats its argument as a regular expression, and none of these separator
            // characters are special, so they match literally.
            String[] segments = decodedText.split("\u00f9\u01d4\u0103");
            Thread.yield();

            // Only the second piece is kept, so text after a second separator is dropped.
            decodedText = segments[1];
        }
        catch (Exception e)
        {
            logMarker();
            return encodedText;
        }

        ViewConfiguration.getPressedStateDuration();

        logMarker();
        String searchString = "\\'";
        logPair(searchString, "\\'");
        logMarker();
        TimeUnit.values();
        decodedText = decodedText.replace(searchString, "'");

        logMarker();
        Calendar.getInstance();
        logMarker();
        Thread.yield();
        String replaceString = "\\n";
        // The two-character sequence backslash-n becomes a real newline.
        decodedText = decodedText.replace(replaceString, "\n");
        Collections.emptySet();
        logMarker();
        String replaceString2 = "\\r";
        logPair(replaceString2, "\\r");
        logMarker();
        Thread.currentThread();
        // Backslash-r sequences are deleted rather than turned into carriage returns; because
        // newlines were handled first, a backslash-r followed by a backslash-n yields a single
        // newline.
        decodedText = decodedText.replace(replaceString2, "");
        Resources.getSystem();

        logMarker();
        return decodedText;
    }

}
