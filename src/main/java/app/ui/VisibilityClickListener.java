/*
 * Click handler that hides the activity's loading frame and loads the home URL. It acts unless the
 * shared AppConfig.locked flag is set and the listener was built without force. The variant field
 * splits onClick into two branches, but both run the same check and the same actions, so every
 * variant behaves alike. The static helper unwraps a Base64 payload, keeping the text after a
 * delimiter and unescaping quotes and line breaks.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import app.startup.BrowserActivity;

public final class VisibilityClickListener implements View.OnClickListener {
    public final BrowserActivity host;
    /**
     * When true, a click acts even while AppConfig.locked is set.
     */
    public final boolean force;
    /**
     * Non-zero takes the first branch of onClick and 0 the second; both give the same outcome.
     */
    public final int variant;

    public VisibilityClickListener(BrowserActivity host, boolean force, int variant) {
        this.variant = variant;
        this.host = host;
        this.force = force;
        marker();
    }

    // No-op.
    public static void ignore(String first, String second) {}

    // Constant tag; callers ignore the result.
    public static String marker() {
        return "qr2fur3w107y7ab7saya49eg4mw94p3moqjnlc2";
    }

    // Base64-decodes the input, keeps the part after the delimiter and undoes escaped quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeEscapedText(final String encodedString) {
        String tag;
        try {
            Calendar.getInstance();
            final byte[] decodedBytes = Base64.decode(encodedString, 0);
            Looper.getMainLooper();
            final String decoded = new String(decodedBytes);
            marker();
            Locale.getDefault();
            final String[] parts = decoded.split("f\u00f9\u0109");
            Parcel.obtain();
            // Index 1 holds the text after the first delimiter. Without one, the resulting
            // exception is caught and the input is returned.
            tag = parts[1];
        }
        catch(Exception exc) {
            marker();
            return encodedString;
        }
        Looper.getMainLooper();
        marker();
        ignore("\\'", "\\'");
        marker();
        ignore("'", "'");
        String decodedData = tag.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Collections.emptyList();
        marker();
        Executors.defaultThreadFactory();
        // Runs after the quote pass: the escaped text x\ny becomes x, newline, y.
        decodedData = decodedData.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        marker();
        ignore("\\r", "\\r");
        marker();
        VelocityTracker.obtain();
        // Escaped carriage returns are removed entirely.
        decodedData = decodedData.replace("\\r", "");
        System.nanoTime();
        marker();
        return decodedData;
    }

    @Override
    public final void onClick(View v) {
        if(this.variant != 0) {
            // Cases: with locked false, the click acts whatever force is. With locked true, it
            // acts only when force is true. For example, locked true and force false leaves the
            // frame visible and loads nothing.
            if(!AppConfig.locked || this.force) {
                // The frame is set to GONE, freeing its layout space, before loadHomeUrl is
                // called.
                this.host.loadingFrame.setVisibility(View.GONE);
                this.host.loadHomeUrl();
            }

            marker();
            return;
        }

        // Same condition and actions as the branch above, applied when variant is 0.
        if(!AppConfig.locked || this.force) {
            this.host.loadingFrame.setVisibility(View.GONE);
            this.host.loadHomeUrl();
        }

        marker();
    }
}
