/*
 * Reacts to focus changes in one of two ways, picked by the mode set at construction. Mode 0
 * passes the event on to the query-text focus listener of the given SearchView. Any other mode
 * treats the given object as a BrowserActivity: it clears the address field on focus and shows the
 * page title when focus leaves. The title comes from whichever of the activity's two web views is
 * current. The keyboard is then hidden through a system service whose name decodeLabel and
 * DecodeUtils.decodeText decode from an embedded string.
 */
package app.ui2;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.Locale;

import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.startup.web.BrowserWebView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Either a SearchView for mode 0 or a BrowserActivity for any other mode; onFocusChange casts
     * it to match.
     */
    public final KeyEvent.Callback view;
    public final int mode;

    public FocusChangeListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.view = callback;
        getTag();
    }

    /**
     * Base64-decodes the input, keeps the part after the separator and unescapes
     * quotes, newlines and carriage returns. Returns the input unchanged if it
     * cannot be decoded.
     */
    public static String decodeLabel(String str) {
        String payload;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(str, 0);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            getTag();
            Collections.emptyList();
            // Works like the decoder beside the click listener but splits on its own separator.
            // Input without that separator throws at parts[1] and is returned unchanged.
            String[] parts = decoded.split("ab\u010d");
            Runtime.getRuntime();
            payload = parts[1];
        } catch (Exception unused) {
            getTag();
            return str;
        }
        ViewConfiguration.getLongPressTimeout();
        getTag();
        Locale.getDefault();
        getTag();
        String unescaped = payload.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        touch("\\n", "\\n");
        getTag();
        touch("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        Runtime.getRuntime();
        getTag();
        touch("\\r", "\\r");
        getTag();
        SystemClock.elapsedRealtime();
        // Escaped carriage returns are deleted, not converted, so \r leaves nothing behind.
        unescaped = unescaped.replace("\\r", "");
        getTag();
        return unescaped;
    }

    /** Does nothing. */
    public static void touch(String s, String s1) {}

    /** Returns a fixed marker string; callers ignore the result. */
    public static String getTag() {
        return "uamilxat54fxu59tlc2uibl2qn8kc7pocb";
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                SearchView searchView = (SearchView) this.view;
                // Passes the SearchView itself as the view, not the inner view whose focus
                // actually changed.
                View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                getTag();
                return;
            default:
                BrowserActivity browserActivity = (BrowserActivity) this.view;
                // With no current web view, focus changes leave the address field untouched.
                if (browserActivity.currentWebView != null) {
                    if (hasFocus) {
                        boolean isBrowserWebView = browserActivity.currentWebView instanceof BrowserWebView;
                        // The type of the current view picks which web view to query. The field is
                        // cleared on focus only when that view has a URL, so typing starts from an
                        // empty entry.
                        if ((isBrowserWebView ? browserActivity.x5WebView.getUrl() : browserActivity.webView.getUrl()) != null) {
                            getTag();
                            browserActivity.addressInput.setText("");
                        }
                    } else {
                        String title = browserActivity.currentWebView instanceof BrowserWebView ? browserActivity.x5WebView.getTitle() : browserActivity.webView.getTitle();
                        // Null titles and titles of up to 14 characters are shown as they are. For
                        // example, a 20-character title shows its first 14 characters followed by
                        // ..., 17 characters in all.
                        if (title == null || title.length() <= 14) {
                            browserActivity.addressInput.setText(title);
                        } else {
                            // Long titles are cut to 14 characters and end in an ellipsis.
                            TextView textView = browserActivity.addressInput;
                            // subSequence(0, 14) keeps indices 0 to 13.
                            String prefix = String.valueOf(title.subSequence(0, 14));
                            getTag();
                            touch("...", "...");
                            textView.setText(prefix + "...");
                        }
                        getTag();
                        Locale.getDefault();
                        ((InputMethodManager) browserActivity.getSystemService(DecodeUtils.decodeText(decodeLabel("x5zHlsSNYWLEjXc3ckhuTVNMdzduSGxNU0RhVzV3ZFhSZmJXVjBhRzlrdzduSGxNU0R3N2xreElzPWFixI3HmsecxI8=")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                getTag();
        }
    }
}
