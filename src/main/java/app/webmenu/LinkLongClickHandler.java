/*
 * Opens the same four-item image menu as the image handler, but for a platform
 * android.webkit.WebView. It takes the same order of checks: storage permission on the
 * BrowserActivity, then the hit-test type, then the AppConfig switch. Choices are sent to a
 * LinkMenuListener built from this handler and the hit-test result. decodeString undoes Base64
 * plus escapes, and returns its input whenever decoding or splitting fails.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.BrowserActivity;
import app.R;
import app.config.AppConfig;

public final class LinkLongClickHandler implements View.OnLongClickListener {
    /**
     * Typed as Activity, but only ever set from a BrowserActivity, which lets onLongClick cast it
     * back.
     */
    public final Activity activity;
    public final WebView webView;

    public LinkLongClickHandler(BrowserActivity browserActivity, WebView webView) {
        this.activity = browserActivity;
        this.webView = webView;
        tag();
    }

    // Base64-decodes the input and takes the part after the separator; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String part;
        try {
            Thread.currentThread();
            // A malformed Base64 input throws here and is caught, so callers get the original
            // string back.
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            tag();
            noOp("\u00fcf\u0107", "\u00fcf\u0107");
            String[] parts = decoded.split("\u00fcf\u0107");
            ViewConfiguration.getPressedStateDuration();
            // A decoded text without the separator has one element, so this index throws and the
            // input is returned.
            part = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }

        SystemClock.uptimeMillis();
        tag();
        tag();
        noOp("'", "'");
        // The order matters: quotes are unescaped first, then backslash-n becomes a real newline,
        // and backslash-r is removed last, so a\'x\r yields a'x.
        String unescaped = part.replace("\\'", "'");
        Collections.emptySet();
        tag();
        Executors.defaultThreadFactory();
        tag();
        String withNewlines = unescaped.replace("\\n", "\n");
        Thread.currentThread();
        tag();
        SystemClock.uptimeMillis();
        tag();
        TimeUnit.values();
        part = withNewlines.replace("\\r", "");
        Thread.currentThread();
        tag();
        return part;
    }

    public static String tag() {
        return "t87yi2j4hgqlbu0xygly1ggl1qt1fp";
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity current = this.activity;
        if (!((BrowserActivity) current).checkStoragePermission()) {
            // False lets the long press fall through when storage permission is not granted.
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only images and linked images open the menu
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Only IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE reach the menu; every other hit type is
            // not consumed.
            return false;
        }
        if (!AppConfig.longPressMenuEnabled) {
            // A disabled menu still consumes the press but shows nothing.
            return true;
        }
        AppConfig.onLongPressMenu(current);
        String[] items = new String[]{current.getString(R.string.image_menu_first_option), current.getString(R.string.image_menu_second_option), current.getString(R.string.image_menu_third_option), current.getString(R.string.image_menu_fourth_option)};
        // The same image_menu string resources are used; only the listener class differs from the
        // image handler.
        AlertDialog dialog = (new AlertDialog.Builder(current)).setSingleChoiceItems(items, 0, new LinkMenuListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(current.getString(R.string.image_menu_title));
        dialog.show();
        return true;
    }
}
