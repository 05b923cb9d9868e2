/*
 * Sets up an X5 web view for a browser activity. The constructor registers a JavaScript bridge,
 * restores and corrects the saved text zoom, and sets scripting, storage, cache, mixed-content and
 * X5-only options. It then prepares the page progress bar and attaches the web and chrome clients
 * last. animateProgress moves the progress value through one ValueAnimator kept in a field,
 * replacing any run still in progress. decodeString turns Base64 text into the names used for the
 * bridge, storage directories and X5 options, and hands this instance's public fields on to the
 * clients and bridge.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ui.BrowserWebClient;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.startup.DecodeUtils;
import app.startup.web.BrowserWebView;
import app.display.PixelUtils;
import app.config.AppConfig;

public final class WebViewHelper
{
    public int state = 0;
    public final BrowserActivity activity;
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    public WebSettings settings;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View videoView;
    /**
     * Holds the only progress animation, so a new call to animateProgress can find and stop the
     * previous one.
     */
    public ValueAnimator progressAnimator;
    public final Context context;

    public WebViewHelper(BrowserActivity activity, BrowserWebView webView, ProgressBar progressBar, BrowserActivity context)
    {
        // Both clients get this instance before any field is assigned, so they must not read its
        // fields while being constructed; they are attached to the view only at the end of the
        // constructor.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        BrowserChromeClient2 webChromeClient = new BrowserChromeClient2(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        // Create a JavaScript interface object and add it to the WebView
        AltJsBridge androidJSInterface = new AltJsBridge(this);
        String x = emptyText();
        Collections.emptySet();
        // The bridge is exposed to page scripts under a name decoded at run time; pages reach its
        // methods through that global name.
        webView.addJavascriptInterface(androidJSInterface, DecodeUtils.decodeAlternateText(decodeString(x)));
        settings.setBlockNetworkImage(false);
        // Shared preferences are reached through the application context, so the constructor fails
        // fast if the application has not stored it yet.
        Context appContext = MainApplication.appContext;
        if (appContext == null)
        {
            throw new IllegalStateException();
        }
        // The current static zoom is the fallback when no zoom has been saved yet.
        int textZoom = PixelUtils.textZoom;
        SharedPreferences sharedPreferences = AppConfig.preferences;
        emptyText();
        noOp("", "");
        // The preferences object is created lazily and cached in a static field, so later reads
        // share one instance.
        if (sharedPreferences == null) AppConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        sharedPreferences = AppConfig.preferences;
        emptyText();
        TimeUnit.values();
        PixelUtils.textZoom = sharedPreferences.getInt("", textZoom);
        // A saved zoom under 50 is treated as invalid: for example, a stored 30 becomes 100 and is
        // written back with commit, so the next start reads 100 directly.
        if (PixelUtils.textZoom < 50)
        {
            PixelUtils.textZoom = 100;
            Context currentContext = MainApplication.appContext;
            if (currentContext == null)
            {
                throw new IllegalStateException();
            }
            int zoom = PixelUtils.textZoom;
            if (AppConfig.preferences == null)
            {
                AppConfig.preferences = currentContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("", zoom).commit();
        }
        this.settings.setTextZoom(PixelUtils.textZoom);
        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setAllowFileAccess(true);
        settings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        emptyText();
        Executors.defaultThreadFactory();
        // The user agent is overridden only when the configuration holds a non-empty string;
        // otherwise the engine default stays.
        if (!"".equals(userAgent))
        {
            settings2.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;

        // The same cacheEnabled flag picks the HTTP cache mode here and turns the app cache on or
        // off further down.
        if (AppConfig.cacheEnabled)
        {
            cacheMode = WebSettings.LOAD_DEFAULT;
        }
        else
        {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings2.setCacheMode(cacheMode);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setGeolocationEnabled(true);
        settings2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings2.setAppCacheEnabled(AppConfig.cacheEnabled);
        settings2.setAppCacheMaxSize(Long.MAX_VALUE);

        Context applicationContext = webView.getContext().getApplicationContext();
        String str2 = emptyText();
        {
            // The app cache directory is resolved from the application context, while the database
            // directory below uses the view's own context.
            File file = applicationContext.getDir(DecodeUtils.decodeAlternateText(decodeString(str2)), Context.MODE_MULTI_PROCESS);
            settings2.setAppCachePath(file.getPath());
        }
        Context webViewContext = webView.getContext();
        String str3 = emptyText();
        {
            File dir = webViewContext.getDir(DecodeUtils.decodeAlternateText(decodeString(str3)), Context.MODE_MULTI_PROCESS);
            settings2.setDatabasePath(dir.getPath());
        }
        settings2.setMixedContentMode(1); // MIXED_CONTENT_NEVER_ALLOW
        settings2.setLoadsImagesAutomatically(true);
        settings2.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Extra X5 options, passed only when the X5 core is available
        if (webView.getX5WebViewExtension() != null)
        {
            // These three options go to the X5 core in a single invokeMiscMethod call, with keys
            // and method name decoded at run time.
            Bundle bundle = new Bundle();
            String str4 = emptyText();
            noOp("", "");
            bundle.putBoolean(DecodeUtils.decodeAlternateText(decodeString(str4)), true);
            String str5 = emptyText();
            ViewConfiguration.getPressedStateDuration();
            bundle.putBoolean(DecodeUtils.decodeAlternateText(decodeString(str5)), false);
            String str6 = emptyText();
            VelocityTracker.obtain();
            bundle.putInt(DecodeUtils.decodeAlternateText(decodeString(str6)), 1);
            IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
            String str7 = emptyText();
            noOp("", "");
            x5WebViewExtension.invokeMiscMethod(DecodeUtils.decodeAlternateText(decodeString(str7)), bundle);
        }

        // The extension is fetched again, so disabling scroll bar fading also depends only on the
        // X5 core being present.
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) x5WebViewExtension.setScrollBarFadingEnabled(false);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar spans 0 to 100, which matches the percent values passed to animateProgress;
        // negative side padding lets the bar reach past the view's horizontal edges.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, so no page callback can reach this helper before every
        // setting above is applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        emptyText();
    }

    /**
     * Animates the progress value from startValue to endValue over duration milliseconds, slowing
     * near the end. For example, (0, 100, 300) eases 0 to 100 in 300 ms.
     */
    public final void animateProgress(
            int startValue, int endValue, int duration)
    {
        ValueAnimator valueAnimator = this.progressAnimator;
        // A running animator is stripped of its update listeners before cancel, so it cannot write
        // stale values over the new animation; a finished one is simply replaced.
        if (valueAnimator != null && valueAnimator.isRunning())
        {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(startValue, endValue);
        this.progressAnimator.addUpdateListener(
                new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(
                new AnimatorEndListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyText();
    }

    /**
     * Always returns an empty string.
     */
    public static String emptyText()
    {
        String str = "";
        return str;
    }

    // Decodes a Base64 string, takes its second segment and unescapes it;
    // returns the input unchanged if decoding fails
    public static String decodeString(String encoded) {
        String decoded;
        // Any exception, including a failed Base64 decode or too few parts for index 1, makes the
        // method return its input unchanged.
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Runtime.getRuntime();
            String text = new String(bytes);
            emptyText();
            Parcel.obtain();
            String[] parts = text.split("");
            Locale.getDefault();
            decoded = parts[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        System.nanoTime();
        emptyText();
        String toBeReplaced = "\\'";
        noOp(toBeReplaced, toBeReplaced);
        emptyText();
        Thread.yield();
        // Unescapes backslash-quote pairs into plain single quotes.
        decoded = decoded.replace(toBeReplaced, "'");
        emptyText();
        VelocityTracker.obtain();
        emptyText();
        String toBeReplacedCopy = "\n";
        noOp(toBeReplacedCopy, toBeReplacedCopy);
        decoded = decoded.replace("", toBeReplacedCopy);
        emptyText();
        emptyText();
        noOp("", "");
        decoded = decoded.replace("", "");
        Collections.emptySet();
        emptyText();
        return decoded;
    }

    /**
     * Ignores both arguments and returns immediately.
     */
    public static void noOp(String a, String b) {}
}
