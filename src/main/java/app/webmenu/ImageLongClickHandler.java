/*
 * Opens an image menu when an image in the browser's SDK WebView is long-pressed. onLongClick
 * first checks storage permission on the BrowserActivity, then the WebView's hit test, then the
 * AppConfig menu switch. It then builds a four-item single-choice dialog whose choices go to an
 * ImageMenuListener, which receives this handler and the hit-test result taken at press time. The
 * static decodeString, tag and noOp helpers use no instance state.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;

import app.startup.BrowserActivity;
import app.startup.web.BrowserWebView;
import app.R;
import app.config.AppConfig;

public final class ImageLongClickHandler implements View.OnLongClickListener {
    /**
     * Stored as a plain Activity, but the constructor only accepts a BrowserActivity, so the cast
     * in onLongClick holds for handlers built here.
     */
    public final Activity activity;
    public final WebView webView;

    public ImageLongClickHandler(BrowserActivity browserActivity, BrowserWebView webView) {
        this.activity = browserActivity;
        this.webView = webView;
        // The returned string is discarded, so construction only sets the two fields.
        tag();
    }

    public static String tag() {
        return "fnlgmtt8muikpmytbsqk5ra9vac91rrich8p";
    }

    // Base64-decodes the input and takes the part after the separator; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String part;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input as-is.
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            tag();
            ViewConfiguration.getLongPressTimeout();
            String[] parts = decoded.split("\ue7c8f\u0105");
            ViewConfiguration.getLongPressTimeout();
            // If the separator is absent, split yields one element and this index throws, which
            // also sends the input back unchanged.
            part = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }

        VelocityTracker.obtain();
        tag();
        Runtime.getRuntime();
        tag();
        SystemClock.uptimeMillis();
        // Escapes are undone in a fixed order: backslash-quote to quote, then backslash-n to a
        // newline, then backslash-r dropped. For example, a\'b\nc\r becomes a'b, a line break, and
        // c.
        String unescaped = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        tag();
        Calendar.getInstance();
        tag();
        Looper.getMainLooper();
        String result = unescaped.replace("\\n", "\n");
        Looper.getMainLooper();
        tag();
        System.nanoTime();
        tag();
        noOp("", "");
        result = result.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        tag();
        return result;
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity current = this.activity;
        if (!((BrowserActivity) current).checkStoragePermission()) {
            // Returning false leaves the long press unconsumed when storage permission is missing.
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only images and linked images open the menu
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Any other hit type, such as plain text or a text link, is left for other handlers.
            return false;
        }
        if (!AppConfig.longPressMenuEnabled) {
            // When the menu is switched off, the press is still consumed, so no other long-press
            // handling runs.
            return true;
        }
        AppConfig.onLongPressMenu(current);
        String[] items = new String[]{current.getString(R.string.image_menu_first_option), current.getString(R.string.image_menu_second_option), current.getString(R.string.image_menu_third_option), current.getString(R.string.image_menu_fourth_option)};
        // Item 0 starts selected.
        AlertDialog dialog = (new AlertDialog.Builder(current)).setSingleChoiceItems(items, 0, new ImageMenuListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(current.getString(R.string.image_menu_title));
        dialog.show();
        return true;
    }
}
