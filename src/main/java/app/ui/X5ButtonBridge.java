/*
 * Exposes four methods to page JavaScript. When the host WebView has an X5 extension, each one
 * shows a long toast and then passes a freshly built Bundle to the extension's invokeMiscMethod.
 * Every key, method name and toast text goes through decodeBase64 and then DecodeUtils.decodeText
 * before use. The four bridge methods differ only in the two boolean values and the int they put
 * in the bundle. The shared host activity supplies both the context for toasts and the WebView.
 */
package app.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.startup.DecodeUtils;
import app.startup.WebViewActivity;

public final class X5ButtonBridge {
    /**
     * Held for the whole life of the bridge. Its webView field is read on every call, so it must
     * be set up before the page can call in.
     */
    public final WebViewActivity host;

    public X5ButtonBridge(WebViewActivity webViewActivity) {
        this.host = webViewActivity;
        marker();
    }

    /**
     * Puts false and false, then the int 2, into the bundle. Nothing happens when the extension is
     * absent.
     */
    @JavascriptInterface
    public void onX5ButtonClicked() {
        // The null check guards every step inside. Without an extension, no toast is shown and
        // nothing is sent.
        if (this.host.webView.getX5WebViewExtension() != null) {
            marker();
            // The results of these standalone library calls, and of marker and consume, are
            // discarded and leave the bundle unchanged.
            VelocityTracker.obtain();
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            Locale.getDefault();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            VelocityTracker.obtain();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            consume("", "");
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            // The extension is fetched again here rather than reused from the check above.
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            marker();
            consume("", "");
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        marker();
    }

    /**
     * Same sequence as onX5ButtonClicked, but with the booleans false then true and the int 2.
     */
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            marker();
            consume("", "");
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), true);
            marker();
            consume("", "");
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            marker();
            SystemClock.elapsedRealtime();
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        marker();
    }

    /**
     * Same sequence, with the booleans true then false and the int 2.
     */
    @JavascriptInterface
    public void onCustomButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            marker();
            consume("", "");
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), true);
            marker();
            Runtime.getRuntime();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            ViewConfiguration.getLongPressTimeout();
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            marker();
            consume("", "");
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        marker();
    }

    /**
     * Same sequence, with both booleans false and the int 1. This is the only bridge method that
     * passes 1.
     */
    @JavascriptInterface
    public void onPageVideoClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            marker();
            Thread.currentThread();
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            marker();
            Calendar.getInstance();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            marker();
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 1);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            marker();
            Parcel.obtain();
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        marker();
    }

    /**
     * Decodes the input as Base64 with default flags, splits the text into single characters and
     * keeps the second one. Any failure in decoding or indexing, such as decoded text shorter than
     * two characters, returns the input unchanged.
     */
    public static String decodeBase64(String str) {
        String[] split;
        String part;
        try {
            Collections.emptyList();
            // Splitting on the empty pattern yields one element per character, so for decoded text
            // "ab" the array is ["a","b"] and part becomes "b".
            split = new String(Base64.decode(str, 0)).split("");
            marker();
            System.currentTimeMillis();
            part = split[1];
        } catch (Exception unused) {
            // Undecodable input is returned unchanged
            marker();
            return str;
        }
        Looper.getMainLooper();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        consume("'", "'");
        // Turns each backslash-quote pair into a bare quote; a one-character part has no such pair
        // and passes through as it is.
        String unescapedQuotes = part.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        Collections.emptySet();
        marker();
        consume("\n", "\n");
        // Replacing the empty string inserts a newline before every character and at the end, so
        // "b" becomes "\nb\n".
        String withNewlines = unescapedQuotes.replace("", "\n");
        SystemClock.elapsedRealtime();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        Collections.emptySet();
        // Replacing the empty string with itself leaves the text as it is.
        String result = withNewlines.replace("", "");
        Thread.currentThread();
        marker();
        return result;
    }

    /**
     * Always returns the empty string, and every call in this class ignores the result.
     */
    public static String marker() {
        return "";
    }

    // Does nothing with its arguments.
    public static void consume(String first, String second) {
    }
}
