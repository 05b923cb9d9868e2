/*
 * Runs one of four jobs chosen by the type passed to the constructor, so one Runnable class can be
 * handed to handlers and executors for several purposes. Types 0 and 1 hand a loaded value to a
 * callback, and type 2 runs a Callable and posts its result through a Handler as a new type-1
 * task. Any other type builds a download confirmation dialog for a BrowserActivity, shortening the
 * URL to a file-like name first. The four final fields are set once and read only in run, and each
 * branch casts them to different types.
 */
package app.download;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.ui.DialogClickListener;
import app.ui.InfoDialog;

import app.ui2.FontCallback;

import app.text.FontHolder;

import app.webmenu.WebMenuUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.R;

import app.startup.BrowserActivity;
import app.startup.DecodeUtils;

import app.config.AppConfig;

import app.task.ResultCallback;

public final class DownloadTask implements Runnable
{
    /**
     * Selects the branch in run: 0 delivers a font, 1 delivers a result, 2 runs a Callable and
     * posts its result, and any other value shows the download dialog.
     */
    public final int type;
    /**
     * The FontHolder for type 0, the ResultCallback for type 1, the Callable for type 2, or the
     * Context used to build the dialog for any other type.
     */
    public final Object payload;
    /**
     * Read as the Handler for type 2 and as the BrowserActivity for the dialog; type-1 tasks
     * created in run carry the posting task here, but case 1 never reads it.
     */
    public final Object target;
    /**
     * The Typeface for type 0, the result object for type 1, the ResultCallback for type 2, or the
     * URL string for the dialog.
     */
    public final Object value;

    public DownloadTask(Object target, Object payload, Object value, int type)
    {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.value = value;

        logMarker();
    }

    /**
     * Returns a fixed string; every call site in this class discards it, so the calls never affect
     * a result.
     */
    public static String logMarker()
    {
        return "ven2mmcono4";
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void logPair(String key, String val)
    {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks.
    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encodedText)
    {
        String decodedString;
        try
        {
            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into returning the input unchanged.
            byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            // The bytes are turned into text with the platform default charset.
            decodedString = new String(decodedBytes);
            logMarker();

            Thread.currentThread();
            // split takes a regular expression and only the second piece is kept; if the separator
            // never occurs the array has one element, index 1 throws, and the input comes back
            // unchanged.
            String[] splitArray = decodedString.split("b\u01D4\u0107");

            Executors.defaultThreadFactory();
            decodedString = splitArray[1];
        }
        catch (Exception e)
        {
            logMarker();
            return encodedText;
        }

        Calendar.getInstance();

        logMarker();
        logMarker();
        String searchString = "'";
        logPair(searchString, "'");
        // Unescaping runs in a fixed order: quotes first, then literal backslash-n sequences
        // become newlines, then backslash-r sequences are deleted.
        decodedString = decodedString.replace("\\'", "'");

        logMarker();
        String replaceString = "\\n";
        logPair(replaceString, "\\n");
        logMarker();
        ViewConfiguration.getPressedStateDuration();
        decodedString = decodedString.replace(replaceString, "\n");
        Looper.getMainLooper();
        logMarker();
        Thread.currentThread();
        logMarker();
        decodedString = decodedString.replace("\\r", "");

        logMarker();
        return decodedString;
    }



    @Override
    public final void run()
    {
        int classifier = type;
        Object contextObject = target;
        Object dataObject = payload;
        Object resultObject = value;

        switch (classifier)
        {
            case 0:
            {
                FontHolder fontHolder = (FontHolder) dataObject;
                Typeface typeface = (Typeface) resultObject;

                // With no callback registered, the typeface is dropped without error.
                FontCallback callback = (FontCallback) fontHolder.callback;
                if (callback != null)
                    callback.onFontLoaded(typeface);

                logMarker();
                break;
            }
            case 1:
            {
                ResultCallback resultCallback = (ResultCallback) dataObject;
                resultCallback.onResult(resultObject);
                logMarker();
                break;
            }
            case 2:
            {
                Callable<Object> callable = (Callable<Object>) dataObject;

                Object result = null;
                try
                {
                    // Any exception from the Callable is swallowed, so the callback still runs,
                    // receiving null.
                    result = callable.call();
                }
                catch (Exception ignored) { }

                ResultCallback resultCallback = (ResultCallback) resultObject;

                // The Handler's Looper decides which thread runs the callback, while the Callable
                // itself ran on whichever thread called run.
                Handler handler = (Handler) contextObject;
                final Object finalResult = result;
                final ResultCallback finalResultCallback = resultCallback;

                // Delivers the result on the handler's thread
                Runnable callbackRunnable = new DownloadTask(this, finalResultCallback, finalResult, 1);
                // The new task has type 1, the callback as payload and the result as value,
                // matching how case 1 reads them.
                handler.post(callbackRunnable);

                logMarker();
                break;
            }
            default:
            {
                final BrowserActivity browserActivity = (BrowserActivity) contextObject;

                // Without storage permission nothing is shown and the task ends.
                if (browserActivity.checkStoragePermission())
                {
                    String downloadUrl = (String) resultObject;

                    logMarker();
                    System.nanoTime();
                    // The literal goes through two decoders: this class's decodeText first, then
                    // DecodeUtils.decodeText on its output.
                    final String downloadSuffixPattern1 = DecodeUtils.decodeText(decodeText("x5jDucSHYseUxIdaY084eElYRHVjZVV4SU11WVhCcnc3bkhsTVNEWTJQRWhRPT1ix5TEh2ZixIk="));
                    logMarker();
                    SystemClock.uptimeMillis();

                    // Shortens the URL to a file name for the confirmation dialog
                    try
                    {
                        // A URL found in this map is shown as its mapped value, without further
                        // shortening except the 40-character cap below.
                        HashMap values = WebMenuUtils.values;
                        String tempUrl = downloadUrl;
                        if (values != null && values.containsKey(tempUrl))
                        {
                            downloadUrl = (String) WebMenuUtils.values.get(tempUrl);
                        }
                        else
                        {
                            String fileName = tempUrl.substring(tempUrl.lastIndexOf("/"));

                            // This digest of the URL bytes becomes the name whenever the candidate
                            // name contains query characters.
                            String digest = AppConfig.digest(tempUrl.getBytes());

                            boolean flagFor = tempUrl.toLowerCase().contains(downloadSuffixPattern1);

                            logMarker();
                            ViewConfiguration.getPressedStateDuration();
                            logMarker();
                            SystemClock.elapsedRealtime();

                            int stage;
                            if (flagFor)
                            {
                                String lowerUrl = tempUrl.toLowerCase();
                                int index = lowerUrl.indexOf(downloadSuffixPattern1);
                                String newUrl = lowerUrl.substring(0, index) + downloadSuffixPattern1;
                                // The slash index comes from the original URL but is applied to
                                // the cut lowercase string; any resulting exception is caught
                                // below and leaves the original URL as the label.
                                fileName = newUrl.substring(tempUrl.lastIndexOf("/"));
                                if (fileName.contains("=") || fileName.contains("&"))
                                {
                                    fileName = digest + downloadSuffixPattern1;
                                }
                                stage = 1;
                            }
                            else
                            {
                                stage = 0;
                            }

                            // Primary suffixes are tried only when the first pattern was absent,
                            // in array order, and the first one the lowercase URL contains wins.
                            int maxLabels = WebMenuUtils.primaryStrings.length;
                            if (stage == 0)
                            {
                                int i4 = 0;
                                while (i4 < maxLabels)
                                {
                                    String lowerUrl = tempUrl.toLowerCase();
                                    String suffix = WebMenuUtils.primaryStrings[i4];
                                    if (lowerUrl.contains(suffix))
                                    {
                                        String newUrl2 = lowerUrl.substring(0, lowerUrl.indexOf(suffix)) + WebMenuUtils.primaryStrings[i4];
                                        newUrl2 = newUrl2.substring(tempUrl.lastIndexOf("/"));
                                        fileName = newUrl2.contains("=") || newUrl2.contains("&") ? digest + suffix : newUrl2;
                                        stage = 1;
                                        break;
                                    }
                                    i4++;
                                }
                            }

                            // Secondary suffixes are tried only when nothing matched so far; this
                            // loop breaks on a match without setting stage, since no later step
                            // reads it.
                            int maxNames = WebMenuUtils.secondaryStrings.length;
                            if (stage == 0)
                            {
                                int i5 = 0;
                                while (i5 < maxNames)
                                {
                                    String lowerUrl = tempUrl.toLowerCase();
                                    String suffix = WebMenuUtils.secondaryStrings[i5];
                                    if (lowerUrl.contains(suffix))
                                    {
                                        String newUrl3 = lowerUrl.substring(0, lowerUrl.indexOf(suffix)) + WebMenuUtils.secondaryStrings[i5];
                                        newUrl3 = newUrl3.substring(tempUrl.lastIndexOf("/"));
                                        fileName = newUrl3.contains("=") || newUrl3.contains("&") ? digest + suffix : newUrl3;
                                        break;
                                    }
                                    i5++;
                                }
                            }

                            // Keeps only the last 30 characters, so a 45-character name loses its
                            // first 15.
                            String limitedUrl = fileName.length() > 30 ? fileName.substring(fileName.length() - 30) : fileName;

                            logMarker();
                            logPair("", "");
                            downloadUrl = limitedUrl.replace("/", "");
                        }

                    }
                    catch (Exception ignored1)
                    {
                    }
                    // Reached with a long label only when the map value or the unshortened URL
                    // survived, because any exception in the block above leaves downloadUrl as it
                    // was. Example: a 50-character URL becomes ".." plus its last 40 characters,
                    // 42 in total.
                    if (downloadUrl.length() > 40)
                    {
                        logMarker();
                        logPair("..", "..");
                        downloadUrl = ".." + downloadUrl.substring(downloadUrl.length() - 40);
                    }

                    Context dialogContext = (Context) dataObject;
                    InfoDialog downloadDialog = new InfoDialog(dialogContext, 0);
                    downloadDialog.messageText = browserActivity.getString(R.string.bo6l);

                    // The dialog cannot be dismissed with back or an outside tap, so the user must
                    // press one of its two buttons.
                    downloadDialog.setCancelable(false);
                    downloadDialog.htmlMessage = String.format(dialogContext.getString(R.string.gevy), downloadUrl);

                    String secondaryText = dialogContext.getString(R.string.hn3u);
                    // The secondary-text button gets the listener built with 1, and the
                    // primary-text button gets the one built with 0; both receive this task.
                    DialogClickListener positiveListener = new DialogClickListener(this, 1);
                    downloadDialog.secondaryText = secondaryText;
                    downloadDialog.positiveListener = positiveListener;

                    String primaryText = dialogContext.getString(R.string.l4pi);
                    DialogClickListener negativeListener = new DialogClickListener(this, 0);
                    downloadDialog.primaryText = primaryText;
                    downloadDialog.negativeListener = negativeListener;

                    downloadDialog.show();

                }
                logMarker();
                break;
            }
        }
    }
}
