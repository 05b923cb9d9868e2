/*
 * Static helpers for the web menus. A class initializer fills two string tables, one of five
 * entries and one of eighteen, by passing each entry through decodeString and then
 * DecodeUtils.decodeAlternateText. putValue keeps the first value seen for each id in a lazily
 * created map, trimming key=value inputs. showMessage routes text to the UI thread through a
 * WebTask, or else straight to a Toast. bindMenuControls shows the BrowserActivity bottom bar,
 * wires its three buttons and fires the first one at once.
 */
package app.webmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ui2.ClickActionListener;
import app.ui2.WebTask;
import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.ui.ClickHandler;

public abstract class WebMenuUtils {
    public static int counter = 0;
    /**
     * Created on the first putValue call, so it is null until then.
     */
    public static HashMap values;
    public static final String[] primaryStrings;
    public static final String[] secondaryStrings;

    static {
        emptyString();
        noOp("", "");
        String[] strings = new String[5];
        // These two entries are decoded first but stored at indices 3 and 4 below, so the table
        // order differs from the decode order.
        String first = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        String second = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Locale.getDefault();
        strings[0] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        strings[1] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        strings[2] = DecodeUtils.decodeAlternateText(decodeString(""));
        strings[3] = first;
        strings[4] = second;
        primaryStrings = strings;
        emptyString();
        noOp("", "");
        // Filled in index order 0 to 17 with the same two-step decode as the first table.
        String[] moreStrings = new String[18];
        moreStrings[0] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[1] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[2] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        moreStrings[3] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[4] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Parcel.obtain();
        moreStrings[5] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[6] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[7] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[8] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[9] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Runtime.getRuntime();
        moreStrings[10] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[11] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Executors.defaultThreadFactory();
        moreStrings[12] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[13] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        noOp("", "");
        moreStrings[14] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Runtime.getRuntime();
        moreStrings[15] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        SystemClock.uptimeMillis();
        moreStrings[16] = DecodeUtils.decodeAlternateText(decodeString(""));
        emptyString();
        Runtime.getRuntime();
        moreStrings[17] = DecodeUtils.decodeAlternateText(decodeString(""));
        secondaryStrings = moreStrings;
        emptyString();
    }

    // Stores a value once per id; a "key=value" input keeps only the right side without quotes and ']'.
    public static void putValue(String id, String value) {
        if (values == null) {
            values = new HashMap();
        }

        // A repeated id keeps its earlier value, even when that earlier value was null.
        if (values.containsKey(id)) {
            emptyString();
        } else {
            if (value != null) {
                emptyString();
                ViewConfiguration.getPressedStateDuration();
                if (value.contains("=")) {
                    // Only the text between the first and second '=' is kept, so a=b=c stores b.
                    // Trailing empty parts are dropped by split, so key= gives one element and the
                    // id stays absent.
                    String[] vs = value.split("=");
                    if (vs != null && vs.length >= 2) {
                        String rightValue = vs[1];

                        emptyString();
                        Calendar.getInstance();
                        emptyString();
                        System.currentTimeMillis();
                        // Example: k="v]" gives "v]" after the split, then v] without quotes, then
                        // v without the bracket.
                        rightValue = rightValue.replace("\"", "");
                        emptyString();
                        noOp("]", "]");
                        rightValue = rightValue.replace("]", "");
                        values.put(id, rightValue);
                    }
                } else {
                    values.put(id, value);
                }
            } else {
                // Storing null still marks the id as present, so later calls for it are ignored.
                values.put(id, value);
            }

            emptyString();
        }
    }

    public static void showMessage(Context context, String message) {
        // An Activity gets a WebTask with code 13 posted to its UI thread. Any other context shows
        // the toast directly on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new WebTask(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        emptyString();
    }

    public static void bindMenuControls(Context context, String url) {
        // Throws ClassCastException for any context that is not a BrowserActivity.
        BrowserActivity activity = (BrowserActivity) context;
        activity.bottomView.setVisibility(View.VISIBLE);
        // The listener is attached before performClick, so the click at once runs this
        // ClickActionListener with the given url.
        activity.buttonFirst.setOnClickListener(new ClickActionListener(activity, url, 2));
        activity.buttonFirst.performClick();
        // The third and second buttons get ClickHandler codes 1 and 2 respectively.
        activity.buttonThird.setOnClickListener(new ClickHandler(activity, 1));
        activity.buttonSecond.setOnClickListener(new ClickHandler(activity, 2));
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOp(String first, String second) {
    }

    // Base64-decodes the input and takes the part after the separator; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String part;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Malformed Base64 throws here and is caught below, so the input comes back unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            emptyString();
            noOp("", "");
            String[] parts = decoded.split("");
            Thread.currentThread();
            // A split result with fewer than two elements throws here and takes the same fallback.
            part = parts[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }

        System.currentTimeMillis();
        emptyString();
        emptyString();
        System.nanoTime();
        // Quote escapes are undone before the later replacements run on the result.
        String unescaped = part.replace("\\'", "'");
        System.nanoTime();
        emptyString();
        noOp("", "");
        emptyString();
        noOp("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        TimeUnit.values();
        emptyString();
        Collections.emptySet();
        emptyString();
        Collections.emptySet();
        String result = withNewlines.replace("", "");
        Thread.yield();
        emptyString();
        return result;
    }
}
