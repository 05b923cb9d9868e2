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
    public final WebViewActivity host;

    public X5ButtonBridge(WebViewActivity webViewActivity) {
        this.host = webViewActivity;
        onM2PageLoaded();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            onM2PageLoaded();
            VelocityTracker.obtain();
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            onM2PageLoaded();
            Locale.getDefault();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            VelocityTracker.obtain();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            consume("", "");
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            onM2PageLoaded();
            consume("", "");
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        onM2PageLoaded();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            onM2PageLoaded();
            consume("", "");
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            onM2PageLoaded();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), true);
            onM2PageLoaded();
            consume("", "");
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            onM2PageLoaded();
            SystemClock.elapsedRealtime();
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        onM2PageLoaded();
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            onM2PageLoaded();
            consume("", "");
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            onM2PageLoaded();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), true);
            onM2PageLoaded();
            Runtime.getRuntime();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            ViewConfiguration.getLongPressTimeout();
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            onM2PageLoaded();
            consume("", "");
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        onM2PageLoaded();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (this.host.webView.getX5WebViewExtension() != null) {
            onM2PageLoaded();
            Thread.currentThread();
            Toast.makeText(this.host, DecodeUtils.decodeText(decodeBase64("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            onM2PageLoaded();
            Calendar.getInstance();
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            consume("", "");
            bundle.putBoolean(DecodeUtils.decodeText(decodeBase64("")), false);
            onM2PageLoaded();
            bundle.putInt(DecodeUtils.decodeText(decodeBase64("")), 1);
            IX5WebViewExtension x5WebViewExtension = this.host.webView.getX5WebViewExtension();
            onM2PageLoaded();
            Parcel.obtain();
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeText(decodeBase64("")), bundle);
        }
        onM2PageLoaded();
    }

    public static String decodeBase64(String str) {
        String[] split;
        String part;
        try {
            Collections.emptyList();
            split = new String(Base64.decode(str, 0)).split("");
            onM2PageLoaded();
            System.currentTimeMillis();
            part = split[1];
        } catch (Exception unused) {
            // Undecodable input is returned unchanged
            onM2PageLoaded();
            return str;
        }
        Looper.getMainLooper();
        onM2PageLoaded();
        ViewConfiguration.getPressedStateDuration();
        onM2PageLoaded();
        consume("'", "'");
        String unescapedQuotes = part.replace("\\'", "'");
        System.currentTimeMillis();
        onM2PageLoaded();
        Collections.emptySet();
        onM2PageLoaded();
        consume("\n", "\n");
        String withNewlines = unescapedQuotes.replace("", "\n");
        SystemClock.elapsedRealtime();
        onM2PageLoaded();
        ViewConfiguration.getPressedStateDuration();
        onM2PageLoaded();
        Collections.emptySet();
        String result = withNewlines.replace("", "");
        Thread.currentThread();
        onM2PageLoaded();
        return result;
    }

    public static String onM2PageLoaded() {
        return "";
    }

    // Does nothing with its arguments.
    public static void consume(String first, String second) {
    }
}
