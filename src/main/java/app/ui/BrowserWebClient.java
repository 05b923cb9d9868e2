/*
 * Connects X5 WebView callbacks to one of two hosts, chosen by mode: a BrowserActivity (mode 0) or
 * a WebViewHelper (mode 1). Every override switches on mode and casts target to match, so pairing
 * a mode with the wrong target type throws ClassCastException on the first callback that casts. In
 * mode 0, finished pages get scripts injected, and navigation is limited to the allowed schemes
 * and the domains in AppConfig.internalDomains. In mode 1, the helper's progress bar and view
 * visibility follow the page lifecycle, URLs are copied into the activity's address, and some URL
 * prefixes are handed to other activities by Intent. Script and prefix text comes from
 * decodeScript followed by DecodeUtils.decodeText, and AppConfig static fields are read fresh on
 * each callback.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.display.PixelUtils;
import app.config.AppConfig;

import app.startup.BrowserActivity;
import app.startup.DecodeUtils;
import app.webview.WebViewHelper;

public final class BrowserWebClient extends WebViewClient {
    // 0: target is a BrowserActivity, 1: target is a WebViewHelper
    public final int mode;
    /**
     * Host object for the callbacks; its runtime type must match mode, because the methods cast it
     * without checking.
     */
    public final Object target;

    /**
     * The pair cannot change after construction, so one instance serves a single host for its
     * whole life.
     */
    public BrowserWebClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyText();
    }

    /**
     * Has no effect for any arguments; calls to it only add steps.
     */
    public static void doNothing(String from, String to) {
    }

    // Decodes a Base64 payload and unescapes it; returns the input unchanged on failure.
    public static String decodeScript(String base64) {
        // Base64-decodes the input with default flags, splits the text and keeps element 1, then
        // turns \' into ' and applies further replacements. A bad Base64 string or a split with
        // fewer than two elements throws here, and the catch then returns the input.
        String part;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(base64, 0);
            String decoded = new String(bytes);
            emptyText();
            String[] parts = decoded.split("");
            Parcel.obtain();
            part = parts[1];
        } catch (Exception e) {
            emptyText();
            return base64;
        }
        emptyText();
        System.currentTimeMillis();
        emptyText();
        Looper.getMainLooper();
        String unquoted = part.replace("\\'", "'");
        Executors.defaultThreadFactory();
        emptyText();
        SystemClock.uptimeMillis();
        emptyText();
        doNothing("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Collections.emptyList();
        emptyText();
        doNothing("", "");
        emptyText();
        doNothing("", "");
        String result = withNewlines.replace("", "");
        Locale.getDefault();
        emptyText();
        return result;
    }

    /**
     * Always returns the empty string; every call in this class ignores the result.
     */
    public static String emptyText() {
        return "";
    }

    private static boolean hostMatches(String url, String domain) {
        String host = Uri.parse(url).getHost();
        String name = domain.trim().toLowerCase(Locale.ROOT);
        if (host == null || name.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(name) || host.endsWith("." + name);
    }

    @Override
    public final void onLoadResource(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                super.onLoadResource(webView, str);
                emptyText();
                return;
            default:
                super.onLoadResource(webView, str);
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        // In mode 0 the page is themed and scripts are injected. In mode 1 the helper's progress
        // UI is settled and the activity address is updated.
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, str);
                String themeColor = AppConfig.themeColor;
                emptyText();
                System.nanoTime();
                String extraScript = "";
                // With no theme color configured, the color comes from the rendered page instead:
                // the pixel at x=100, y=3 of the drawing cache. No sample is taken when the cache
                // is null.
                if ("".equals(themeColor)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        int pixel = drawingCache.getPixel(100, 3);
                        PixelUtils.applyPixelColor((BrowserActivity) this.target, pixel);
                    }
                }
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // Queues message 0 on the activity's handler five seconds after each page finish;
                // whatever handles it belongs to BrowserActivity.
                browserActivity.mainHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                // The configured custom script is injected first, then the default script unless
                // skipDefaultScript is set, then one combined script.
                if (!"".equals(AppConfig.customScript)) {
                    browserActivity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    WebView pageView = browserActivity.x5WebView;
                    emptyText();
                    doNothing("", "");
                    pageView.evaluateJavascript(DecodeUtils.decodeText(decodeScript("")), null);
                }
                WebView pageView = browserActivity.x5WebView;
                emptyText();
                doNothing("", "");
                String script = DecodeUtils.decodeText(decodeScript(""));
                // The combined script is a base piece, then the extra piece only when
                // extraScriptEnabled (otherwise ""), then a trailing piece, all sent in a single
                // evaluateJavascript call.
                StringBuilder builder = new StringBuilder(script);
                if (AppConfig.extraScriptEnabled) {
                    emptyText();
                    Resources.getSystem();
                    extraScript = DecodeUtils.decodeText(decodeScript(""));
                }
                StringBuilder withExtra = builder.append(extraScript);
                emptyText();
                doNothing("", "");
                pageView.evaluateJavascript(withExtra.append(DecodeUtils.decodeText(decodeScript("")))
                        .toString(), null);
                emptyText();
                return;
            }
            default: {
                WebViewHelper webViewHelper = (WebViewHelper) this.target;
                // Hides the progress bar that shouldOverrideUrlLoading shows, and reveals the web
                // view once content has loaded.
                webViewHelper.progressBar.setVisibility(View.GONE);
                webViewHelper.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = webViewHelper.activity;
                if (activity != null) {
                    // The activity is optional; with no activity attached only the helper's own
                    // views change.
                    activity.setAddressAndLoad(str);
                }
                super.onPageFinished(webView, str);
                emptyText();
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.mode) {
            case 1: {
                // Mode 1 skips the super call and only copies the starting URL into the activity,
                // when one is attached.
                BrowserActivity browserActivity = ((WebViewHelper) this.target).activity;
                if (browserActivity != null) {
                    browserActivity.setAddressAndLoad(str);
                }
                emptyText();
                return;
            }
            default:
                super.onPageStarted(webView, str, bitmap);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (this.mode) {
            case 1:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
                return;
            default:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 1:
                // In mode 1, any SSL error cancels the load rather than continuing.
                sslErrorHandler.cancel();
                emptyText();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyText();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                emptyText();
                // Returning null in mode 1 lets the WebView fetch every resource itself.
                return null;
            default: {
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                emptyText();
                return shouldInterceptRequest;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                // Mode 1 sends request-based navigation through the String overload so both paths
                // share one rule set.
                return this.shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Returning true means the app handled the URL and the WebView must not load it; false
        // lets the WebView load it.
        boolean z = true;
        switch (this.mode) {
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // The scheme check runs on a lowercased copy, but the original string is what gets
                // opened or matched.
                if (BrowserActivity.isAllowedScheme(browserActivity, str.toLowerCase())) {
                    String internalDomains = AppConfig.internalDomains;
                    emptyText();
                    ViewConfiguration.getPressedStateDuration();
                    if (!internalDomains.equals("")) {
                        String domainList = AppConfig.internalDomains;
                        emptyText();
                        doNothing(",", ",");
                        String[] domains = domainList.split(",");
                        boolean matched = false;
                        for (String domain : domains) {
                            if (hostMatches(str, domain)) {
                                matched = true;
                                break;
                            }
                        }
                        // URLs outside the configured domains leave the app
                        if (!matched) {
                            BrowserActivity.openInBrowserApp(browserActivity.activity, str);
                            return z;
                        }
                    }
                    z = false;
                } else {
                    // URLs with a disallowed scheme are handed to openExternalUrl and never loaded
                    // here.
                    BrowserActivity.openExternalUrl(browserActivity, str);
                }
                return z;
            }
            default: {
                // Web URLs stay in the view; other schemes are handed to an external activity
                loadInView:
                {
                    // Any break out of this block skips the Intent path and falls through to
                    // loading in the view below.
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyText();
                        doNothing("", "");
                        // The first two decoded prefixes and "ftp" mark URLs that load in place. A
                        // URL whose parsed scheme is empty also loads in place, and so does a URL
                        // whose prefix checks throw.
                        if (str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                            break loadInView;
                        }
                        emptyText();
                        doNothing("", "");
                        if (str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                            break loadInView;
                        }
                        emptyText();
                        doNothing("ftp", "ftp");
                        if (str.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(str);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        emptyText();
                        Thread.currentThread();
                        startsWith = str.startsWith(DecodeUtils.decodeText(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    emptyText();
                    doNothing("", "");
                    String prefix = DecodeUtils.decodeText(decodeScript(""));
                    try {
                        // If any prefix in this chain matches, an Intent is built from a decoded
                        // action and the parsed uri and started from the helper's context. A URL
                        // that matches none of them returns true, so it is neither loaded nor
                        // forwarded.
                        if (!startsWith) {
                            emptyText();
                            SystemClock.elapsedRealtime();
                            if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                emptyText();
                                TimeUnit.values();
                                if (!str.startsWith("")) {
                                    emptyText();
                                    doNothing("", "");
                                    if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                        emptyText();
                                        doNothing("", "");
                                        if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                            emptyText();
                                            doNothing("", "");
                                            if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                                emptyText();
                                                doNothing("", "");
                                                if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                                    emptyText();
                                                    SystemClock.uptimeMillis();
                                                    if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))
                                                            && !str.startsWith(prefix)) {
                                                        emptyText();
                                                        doNothing("", "");
                                                        if (!str.startsWith(DecodeUtils.decodeText(decodeScript("")))) {
                                                            return z;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        emptyText();
                        ViewConfiguration.getLongPressTimeout();
                        String action = DecodeUtils.decodeText(decodeScript(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewHelper) this.target).context.startActivity(intent);
                        // The Intent path reports the URL as handled. If building or starting the
                        // Intent throws, for example because no activity resolves it, control
                        // falls through to loading in the view.
                        return z;
                    } catch (Exception e) {
                        // fall back to loading in the view
                    }
                }
                WebViewHelper webViewHelper = (WebViewHelper) this.target;
                // Before the WebView loads the URL, the helper's state is reset to 0 and its
                // progress bar restarted from 0. The animateProgress(0, 95, 400) call stops short
                // of full, and onPageFinished hides the bar when the page completes.
                webViewHelper.state = 0;
                ProgressBar progressBar = webViewHelper.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewHelper.animateProgress(0, 95, 400);
                // Returning false lets the WebView itself load the URL in place.
                return false;
            }
        }
    }
}
