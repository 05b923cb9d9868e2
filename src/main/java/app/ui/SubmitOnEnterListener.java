/*
 * Makes the address field navigate on Enter. On the key-down of Enter it passes the field's
 * current text to the activity's loadUrl. It returns false for every key, so the event still
 * reaches the view's own handling. The static helper unwraps a Base64 payload, keeping the piece
 * after a delimiter and unescaping it, and returns its input unchanged on failure.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;

import app.startup.BrowserActivity;

public final class SubmitOnEnterListener implements View.OnKeyListener {
    /**
     * Provides both the address field read on Enter and the loadUrl target.
     */
    public final BrowserActivity host;

    public SubmitOnEnterListener(BrowserActivity host) {
        this.host = host;
        marker();
    }

    // Constant tag; callers ignore the result.
    public static String marker() {
        return "ku22i86jr89xdo7ugohw84q65hisn8pvf1";
    }

    // No-op.
    public static void ignore(String first, String second) {}

    // Base64-decodes the input, keeps the part after the delimiter and undoes escaped quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeEscapedText(final String encodedString) {
        String tag;
        try {
            VelocityTracker.obtain();
            final byte[] decodedBytes = Base64.decode(encodedString, 0);
            ViewConfiguration.getLongPressTimeout();
            final String decoded = new String(decodedBytes);
            marker();
            Collections.emptySet();
            final String[] parts = decoded.split("\u01d8e\u0109");
            SystemClock.elapsedRealtime();
            // A missing delimiter leaves split with one element. Reading index 1 then throws into
            // the catch, which returns the input as given.
            tag = parts[1];
        }
        catch(Exception exc) {
            marker();
            return encodedString;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignore("\\'", "\\'");
        marker();
        ignore("'", "'");
        String decodedData = tag.replace("\\'", "'");
        System.nanoTime();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        // The quote pass runs first. This pass then turns each literal backslash-n pair into a
        // newline, e.g. a\nb becomes a, newline, b.
        decodedData = decodedData.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        marker();
        ignore("\\r", "\\r");
        marker();
        Thread.yield();
        // Escaped carriage returns are dropped rather than converted.
        decodedData = decodedData.replace("\\r", "");
        marker();
        return decodedData;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so one press loads once rather than again on the matching
        // ACTION_UP.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The text is passed as typed; nothing here trims or checks it.
            this.host.loadUrl(this.host.addressInput.getText().toString());
        }

        return false;
    }
}
